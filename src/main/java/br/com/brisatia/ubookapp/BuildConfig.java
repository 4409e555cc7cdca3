package br.com.brisatia.ubookapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.brisatia.ubookapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "brisatia";
  public static final int VERSION_CODE = 713;
  public static final String VERSION_NAME = "19.1.1";
  public static final String DEEPLINK = "brisatia-app";
  public static final String FILE_PROVIDER = "br.com.brisatia.ubookapp.fileprovider";
}
