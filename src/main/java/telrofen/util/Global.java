package telrofen.util;

public class Global {
    // Base folder of the entity properties; AppServer sets it from ResourceDir.
    public static String RESOURCE_DIR = "";
    // Oracle format models
    public static final String FORMAT_DB_DATE = "DD/MM/YYYY";
    public static final String FORMAT_DB_DATE_TIME = "DD/MM/YYYY HH24:MI:SS";
}
