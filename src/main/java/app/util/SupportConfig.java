package app.util;

/**
 * Customer support contact information.
 */
public class SupportConfig {

    /** Support email address. */
    public static String supportEmail = "support@mail.example";

    /** The same address, under the name the billing screen reads. */
    public static String defaultSupportEmail = supportEmail;
}
