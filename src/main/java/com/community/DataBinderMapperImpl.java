/*
 * Turns Android layout resource ids and root view tags into data binding objects for 41 chat and
 * community layouts. The static table layoutIds maps each layout id to a local index from 1 to 41.
 * getDataBinder then switches on that index, checks the root view's tag against the one string
 * that index accepts, and builds the matching binding class. The static table layoutTags runs the
 * other way, from tag string to layout id, and getLayoutId reads it. The tag strings and layout
 * ids in the two tables must stay in step with the switch cases.
 */
package com.community;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.community.layouts.LayoutIds;

import com.galridex.learn.reader.BR;

import app.chat.binding.ActivityAudioRoomsBinding;
import app.chat.binding.ChannelEntityBindingImpl;
import app.chat.binding.ChannelHeaderBinding;
import app.chat.binding.ChannelMemberBindingImpl;
import app.chat.binding.ChannelOnboardingBindingImpl;
import app.chat.binding.ChannelSummaryBindingImpl;
import app.chat.binding.ChannelsBindingImpl;
import app.chat.binding.CourseDetailBindingImpl;
import app.chat.binding.DialogChannelMemberBinding;
import app.chat.binding.DialogChooseAttachmentBinding;
import app.chat.binding.DrawerBindingImpl;
import app.chat.binding.FileItemBindingImpl;
import app.chat.binding.FragmentChannelsOnboardingBinding;
import app.chat.binding.FragmentReportAndBlockBinding;
import app.chat.binding.ItemAudioRoomUserBinding;
import app.chat.binding.ItemChannelsOnboardingMainBinding;
import app.chat.binding.ItemChannelsOnboardingMessageBinding;
import app.chat.binding.ItemMessageFileBinding;
import app.chat.binding.ItemMessageSuggestionsBinding;
import app.chat.binding.ItemMultiChannelBinding;
import app.chat.binding.ItemTitleBindingImpl;
import app.chat.binding.MembersBindingImpl;
import app.chat.binding.MembersCardBindingImpl;
import app.chat.binding.MessageItemBinding;
import app.chat.binding.MessageSuggestionsBindingImpl;
import app.chat.binding.ReactionBindingImpl;
import app.chat.binding.ReactionCardBindingImpl;
import app.chat.binding.ReactionMemberBindingImpl;
import app.chat.binding.RecentFilesBinding;
import app.chat.binding.RelativeLayoutBinding;
import app.chat.binding.RepliesBinding;
import app.chat.binding.ReplyOptionsBinding;
import app.chat.binding.SimpleRootBindingImpl;
import app.chat.binding.TabPagerBinding;
import app.chat.binding.ToolbarCardBinding;
import app.chat.binding.UserChannelBinding;
import app.chat.binding.VideoBinding2;
import app.chat.binding.ViewerBindingImpl;
import app.chat.binding.WebViewTitleBinding;
import app.chat.binding.ZoomImageBinding;
import app.chat.binding.AudioPlayerBindingImpl;

/**
 * Answers the data binding framework's lookups for this module's layouts and names one dependent
 * mapper through collectDependencies. All its state is in the two static tables, filled once when
 * the class is initialised and only read after that.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps a layout resource id to a local index from 1 to 41, which picks a switch case in
   * getDataBinder. SparseIntArray.get returns 0 for a missing key, so indices start at 1 and 0 can
   * mean "not one of ours". The capacity of 41 matches the number of entries.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(41);

  static {
    // Each index here must equal the case number that builds that layout's binding. For example,
    // activity_audio_rooms maps to 1, and case 1 returns ActivityAudioRoomsBinding. Giving two
    // layouts the same index, or leaving a case number without an entry, would send views to the
    // wrong case or leave them unbound.
    layoutIds.put(LayoutIds.activity_audio_rooms, 1);
    layoutIds.put(LayoutIds.activity_channel_details, 2);
    layoutIds.put(LayoutIds.activity_images, 3);
    layoutIds.put(LayoutIds.activity_message, 4);
    layoutIds.put(LayoutIds.activity_resource_web_view, 5);
    layoutIds.put(LayoutIds.activity_video, 6);
    layoutIds.put(LayoutIds.dialog_all_reactions, 7);
    layoutIds.put(LayoutIds.dialog_channel_member, 8);
    layoutIds.put(LayoutIds.dialog_choose_attachment, 9);
    layoutIds.put(LayoutIds.dialog_message_suggestions, 10);
    layoutIds.put(LayoutIds.dialog_play_audio, 11);
    layoutIds.put(LayoutIds.fragment_block_user_bottom_sheet, 12);
    layoutIds.put(LayoutIds.fragment_channels_list, 13);
    layoutIds.put(LayoutIds.fragment_channels_onboarding, 14);
    layoutIds.put(LayoutIds.fragment_community_drawer, 15);
    layoutIds.put(LayoutIds.fragment_members, 16);
    layoutIds.put(LayoutIds.fragment_mentions, 17);
    layoutIds.put(LayoutIds.fragment_message, 18);
    layoutIds.put(LayoutIds.fragment_message_actions, 19);
    layoutIds.put(LayoutIds.fragment_recent_files, 20);
    layoutIds.put(LayoutIds.fragment_report_and_block, 21);
    layoutIds.put(LayoutIds.item_audio_room_user, 22);
    layoutIds.put(LayoutIds.item_channel, 23);
    layoutIds.put(LayoutIds.item_channel_entity, 24);
    layoutIds.put(LayoutIds.item_channel_member, 25);
    layoutIds.put(LayoutIds.item_channels_onboarding_main, 26);
    layoutIds.put(LayoutIds.item_channels_onboarding_message, 27);
    layoutIds.put(LayoutIds.item_files, 28);
    layoutIds.put(LayoutIds.item_image, 29);
    layoutIds.put(LayoutIds.item_loader, 30);
    layoutIds.put(LayoutIds.item_mentions, 31);
    layoutIds.put(LayoutIds.item_message, 32);
    layoutIds.put(LayoutIds.item_message_file, 33);
    layoutIds.put(LayoutIds.item_message_suggestions, 34);
    layoutIds.put(LayoutIds.item_multi_channel, 35);
    layoutIds.put(LayoutIds.item_reaction_member, 36);
    layoutIds.put(LayoutIds.item_reactions_flow, 37);
    layoutIds.put(LayoutIds.item_recent_files, 38);
    layoutIds.put(LayoutIds.item_recent_reactions, 39);
    layoutIds.put(LayoutIds.layout_progress_light, 40);
    layoutIds.put(LayoutIds.layout_toolbar, 41);
  }

  /**
   * Returns a one-element list that holds the base adapters mapper from the data binding library.
   * The framework's merged mapper adds the mappers listed here to its own list, so layouts this
   * class does not know can still be resolved by them.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Resolves a single root view. An unknown layoutId gives null, so other mappers can try. A known
   * id with no tag on the view throws RuntimeException. A known id whose tag is not that layout's
   * expected string throws IllegalArgumentException. Otherwise it returns a new binding built from
   * component and view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layoutId that is not in the table reads as 0, the default of SparseIntArray.get. That
    // fails the check below and leads to the null return at the end.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout id is known to be ours. An untagged view from
      // another module's layout therefore gets null here, not an exception.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, "layout/" plus the layout name plus "_0", and either
      // returns or throws, so no case falls through to the next. For index 1, the tag
      // "layout/activity_audio_rooms_0" builds ActivityAudioRoomsBinding, and any other tag, such
      // as "layout/activity_audio_rooms_1", throws and shows the tag it received.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_audio_rooms_0".equals(tag)) {
            return new ActivityAudioRoomsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_audio_rooms is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_channel_details_0".equals(tag)) {
            // The binding class is paired with its layout by this switch and does not follow the
            // layout name: activity_channel_details builds CourseDetailBindingImpl. Check the
            // case, not the class name, to see which binding a layout gets.
            return new CourseDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_channel_details is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_images_0".equals(tag)) {
            return new ViewerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_images is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_message_0".equals(tag)) {
            // activity_message builds ChannelHeaderBinding, and case 18 (fragment_message) builds
            // RepliesBinding. Keep these pairs as they are when adding or reordering cases.
            return new ChannelHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_message is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/activity_resource_web_view_0".equals(tag)) {
            return new WebViewTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_resource_web_view is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/activity_video_0".equals(tag)) {
            return new VideoBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/dialog_all_reactions_0".equals(tag)) {
            return new TabPagerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_all_reactions is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/dialog_channel_member_0".equals(tag)) {
            return new DialogChannelMemberBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_channel_member is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/dialog_choose_attachment_0".equals(tag)) {
            return new DialogChooseAttachmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_choose_attachment is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/dialog_message_suggestions_0".equals(tag)) {
            return new MessageSuggestionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_message_suggestions is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/dialog_play_audio_0".equals(tag)) {
            return new AudioPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_play_audio is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/fragment_block_user_bottom_sheet_0".equals(tag)) {
            // fragment_block_user_bottom_sheet builds ChannelOnboardingBindingImpl. A change to
            // that class's constructor affects views inflated from this layout.
            return new ChannelOnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_block_user_bottom_sheet is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_channels_list_0".equals(tag)) {
            return new ChannelsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_channels_list is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_channels_onboarding_0".equals(tag)) {
            return new FragmentChannelsOnboardingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_channels_onboarding is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/fragment_community_drawer_0".equals(tag)) {
            return new DrawerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_community_drawer is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/fragment_members_0".equals(tag)) {
            return new MembersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_members is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/fragment_mentions_0".equals(tag)) {
            return new MembersCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mentions is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/fragment_message_0".equals(tag)) {
            // A tag that belongs to a different layout is also rejected. A view tagged
            // "layout/item_message_0" but passed with fragment_message's id throws here rather
            // than being bound as an item.
            return new RepliesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_message is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/fragment_message_actions_0".equals(tag)) {
            return new ReplyOptionsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_message_actions is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/fragment_recent_files_0".equals(tag)) {
            return new RecentFilesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_recent_files is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/fragment_report_and_block_0".equals(tag)) {
            return new FragmentReportAndBlockBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_report_and_block is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/item_audio_room_user_0".equals(tag)) {
            return new ItemAudioRoomUserBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_audio_room_user is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/item_channel_0".equals(tag)) {
            return new ChannelSummaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_channel is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/item_channel_entity_0".equals(tag)) {
            return new ChannelEntityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_channel_entity is invalid. Received: " + tag);
        }
        case  25: {
          if ("layout/item_channel_member_0".equals(tag)) {
            return new ChannelMemberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_channel_member is invalid. Received: " + tag);
        }
        case  26: {
          if ("layout/item_channels_onboarding_main_0".equals(tag)) {
            return new ItemChannelsOnboardingMainBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_channels_onboarding_main is invalid. Received: " + tag);
        }
        case  27: {
          if ("layout/item_channels_onboarding_message_0".equals(tag)) {
            return new ItemChannelsOnboardingMessageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_channels_onboarding_message is invalid. Received: " + tag);
        }
        case  28: {
          if ("layout/item_files_0".equals(tag)) {
            return new FileItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_files is invalid. Received: " + tag);
        }
        case  29: {
          if ("layout/item_image_0".equals(tag)) {
            return new ZoomImageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_image is invalid. Received: " + tag);
        }
        case  30: {
          if ("layout/item_loader_0".equals(tag)) {
            // item_loader builds RelativeLayoutBinding. Here too the class comes from this case
            // and not from the layout's name.
            return new RelativeLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_loader is invalid. Received: " + tag);
        }
        case  31: {
          if ("layout/item_mentions_0".equals(tag)) {
            return new UserChannelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_mentions is invalid. Received: " + tag);
        }
        case  32: {
          if ("layout/item_message_0".equals(tag)) {
            return new MessageItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message is invalid. Received: " + tag);
        }
        case  33: {
          if ("layout/item_message_file_0".equals(tag)) {
            return new ItemMessageFileBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message_file is invalid. Received: " + tag);
        }
        case  34: {
          if ("layout/item_message_suggestions_0".equals(tag)) {
            return new ItemMessageSuggestionsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message_suggestions is invalid. Received: " + tag);
        }
        case  35: {
          if ("layout/item_multi_channel_0".equals(tag)) {
            return new ItemMultiChannelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_multi_channel is invalid. Received: " + tag);
        }
        case  36: {
          if ("layout/item_reaction_member_0".equals(tag)) {
            return new ReactionMemberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_reaction_member is invalid. Received: " + tag);
        }
        case  37: {
          if ("layout/item_reactions_flow_0".equals(tag)) {
            return new ReactionCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_reactions_flow is invalid. Received: " + tag);
        }
        case  38: {
          if ("layout/item_recent_files_0".equals(tag)) {
            // item_recent_files builds ItemTitleBindingImpl, while fragment_recent_files in case
            // 20 builds RecentFilesBinding. The two similar layout names map to different binding
            // classes.
            return new ItemTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_recent_files is invalid. Received: " + tag);
        }
        case  39: {
          if ("layout/item_recent_reactions_0".equals(tag)) {
            return new ReactionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_recent_reactions is invalid. Received: " + tag);
        }
        case  40: {
          if ("layout/layout_progress_light_0".equals(tag)) {
            return new SimpleRootBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_progress_light is invalid. Received: " + tag);
        }
        case  41: {
          if ("layout/layout_toolbar_0".equals(tag)) {
            // The last case, index 41, is the highest index in layoutIds. A new layout needs a new
            // index in both static tables and a new case here.
            return new ToolbarCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_toolbar is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in layoutIds. Every index from 1 to 41 has a case
    // that either returns or throws, so a known id never gets this far.
    return null;
  }

  /**
   * Variant for a layout whose root is several views. It returns null for a null or empty array.
   * For a known layout id it still checks the first view's tag and throws if the tag is missing.
   * In every other case it returns null, so no layout here is bound through this method.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is checked. The tags of the other views in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Maps each root view tag to its layout id, for binding a view whose layout id is not known.
   */
  private static final HashMap<String, Integer> layoutTags = new HashMap<String, Integer>(41);

  static {
    // Each key is exactly the tag string its getDataBinder case accepts, and each value is the
    // same LayoutIds constant used in layoutIds. So a layout id returned by getLayoutId and passed
    // back to getDataBinder reaches the case that accepts that tag. The table has 41 entries,
    // matching the capacity given above.
    layoutTags.put("layout/activity_audio_rooms_0", LayoutIds.activity_audio_rooms);
    layoutTags.put("layout/activity_channel_details_0", LayoutIds.activity_channel_details);
    layoutTags.put("layout/activity_images_0", LayoutIds.activity_images);
    layoutTags.put("layout/activity_message_0", LayoutIds.activity_message);
    layoutTags.put("layout/activity_resource_web_view_0", LayoutIds.activity_resource_web_view);
    layoutTags.put("layout/activity_video_0", LayoutIds.activity_video);
    layoutTags.put("layout/dialog_all_reactions_0", LayoutIds.dialog_all_reactions);
    layoutTags.put("layout/dialog_channel_member_0", LayoutIds.dialog_channel_member);
    layoutTags.put("layout/dialog_choose_attachment_0", LayoutIds.dialog_choose_attachment);
    layoutTags.put("layout/dialog_message_suggestions_0", LayoutIds.dialog_message_suggestions);
    layoutTags.put("layout/dialog_play_audio_0", LayoutIds.dialog_play_audio);
    layoutTags.put("layout/fragment_block_user_bottom_sheet_0", LayoutIds.fragment_block_user_bottom_sheet);
    layoutTags.put("layout/fragment_channels_list_0", LayoutIds.fragment_channels_list);
    layoutTags.put("layout/fragment_channels_onboarding_0", LayoutIds.fragment_channels_onboarding);
    layoutTags.put("layout/fragment_community_drawer_0", LayoutIds.fragment_community_drawer);
    layoutTags.put("layout/fragment_members_0", LayoutIds.fragment_members);
    layoutTags.put("layout/fragment_mentions_0", LayoutIds.fragment_mentions);
    layoutTags.put("layout/fragment_message_0", LayoutIds.fragment_message);
    layoutTags.put("layout/fragment_message_actions_0", LayoutIds.fragment_message_actions);
    layoutTags.put("layout/fragment_recent_files_0", LayoutIds.fragment_recent_files);
    layoutTags.put("layout/fragment_report_and_block_0", LayoutIds.fragment_report_and_block);
    layoutTags.put("layout/item_audio_room_user_0", LayoutIds.item_audio_room_user);
    layoutTags.put("layout/item_channel_0", LayoutIds.item_channel);
    layoutTags.put("layout/item_channel_entity_0", LayoutIds.item_channel_entity);
    layoutTags.put("layout/item_channel_member_0", LayoutIds.item_channel_member);
    layoutTags.put("layout/item_channels_onboarding_main_0", LayoutIds.item_channels_onboarding_main);
    layoutTags.put("layout/item_channels_onboarding_message_0", LayoutIds.item_channels_onboarding_message);
    layoutTags.put("layout/item_files_0", LayoutIds.item_files);
    layoutTags.put("layout/item_image_0", LayoutIds.item_image);
    layoutTags.put("layout/item_loader_0", LayoutIds.item_loader);
    layoutTags.put("layout/item_mentions_0", LayoutIds.item_mentions);
    layoutTags.put("layout/item_message_0", LayoutIds.item_message);
    layoutTags.put("layout/item_message_file_0", LayoutIds.item_message_file);
    layoutTags.put("layout/item_message_suggestions_0", LayoutIds.item_message_suggestions);
    layoutTags.put("layout/item_multi_channel_0", LayoutIds.item_multi_channel);
    layoutTags.put("layout/item_reaction_member_0", LayoutIds.item_reaction_member);
    layoutTags.put("layout/item_reactions_flow_0", LayoutIds.item_reactions_flow);
    layoutTags.put("layout/item_recent_files_0", LayoutIds.item_recent_files);
    layoutTags.put("layout/item_recent_reactions_0", LayoutIds.item_recent_reactions);
    layoutTags.put("layout/layout_progress_light_0", LayoutIds.layout_progress_light);
    layoutTags.put("layout/layout_toolbar_0", LayoutIds.layout_toolbar);
  }

  /**
   * Returns the layout id for a root view tag, or 0 when the tag is null or unknown. For example,
   * "layout/item_message_0" gives LayoutIds.item_message, while "layout/item_message_1" is not a
   * key and gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag skips the map lookup and is treated like an unknown tag.
    Integer layoutId = tag == null ? null : layoutTags.get(tag);
    // Unboxes a found id. Returning 0 tells the caller the tag does not belong to any layout in
    // this table.
    return layoutId == null ? 0 : layoutId;
  }

  /**
   * Only BR._all has a name here and maps to "_all". Any other local id returns null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return localId == BR._all ? "_all" : null;
  }
}
