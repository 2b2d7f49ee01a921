/*
 * Names fixed int values the same way: a final class of public static final int fields only, each
 * inlined by javac into any class that reads it, so a value change needs those classes rebuilt.
 */
package app.community.layouts;

public final class StringIds {
  public static final int admin_only_message_label = 2131820615;

  public static final int app_name = 2131820649;

  public static final int block_user_ = 2131820695;

  public static final int block_user_message = 2131820696;

  public static final int blocked_success = 2131820698;

  public static final int post_hidden_msg = 2131822263;

  public static final int replies_disabled = 2131822361;

  public static final int un_block_user_ = 2131822564;

  public static final int unblock = 2131822568;

  public static final int unblock_them = 2131822569;

  public static final int unblock_user_message = 2131822570;

  public static final int unblocked_success = 2131822571;

  public static final int yes_block_them = 2131822673;

  public static final int yes_unblock_them = 2131822675;

  /**
   * From here the listing leaves ascending order; blocked_accounts (2131820697) belongs by value
   * just before blocked_success (2131820698).
   */
  public static final int blocked_accounts = 2131820697;

  public static final int comment_hidden_msg = 2131820787;

  public static final int dot = 2131821654;
}
