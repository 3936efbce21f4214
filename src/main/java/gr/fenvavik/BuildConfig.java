package gr.fenvavik;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean LOG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "gr.fenvavik.greece";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "greece";
  public static final int VERSION_CODE = 59;
  public static final String VERSION_NAME = "2.0.59";
}
