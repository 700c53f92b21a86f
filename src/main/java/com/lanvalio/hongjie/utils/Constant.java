/*
 * Gathers the app's shared constants: stored-value keys, download addresses, device names with
 * their model counts, the GATT UUIDs for each device family, and the string keys for intent
 * actions and extras.
 */
package com.lanvalio.hongjie.utils;

/**
 * 常量类
 */

public class Constant {

    /**
     * A time in milliseconds; 60000 is one minute.
     */
    public static final long DEVICE_BIND_TIME = 60000;

    /**
     * Keys under which the weather, temperature and city values are stored.
     */
    public static final String SP_WEATHER = "sp_weather";

    public static final String SP_TEMPERATURE = "sp_temperature";

    public static final String SP_CITY = "sp_city";

    public static final String UPDATE_DOWN_URL = "http://downloads.example/1_1.apk";
    public static final String APP_DOWN = "http://a.app.qq.com/o/simple.jsp?pkgname=com.lanvalio.hongjie";

    public static final String QQ_DOWN_PACKAGENAME = "com.tencent.android.qqdownloader";
    public static final String MASSAGE_TIME = "massage_time";
    public static final String CONNECT_DEVICENAME = "CONNECT_DEVICENAME";
    public static final String HOT_COMPRESS_SHOWDIALOG = "hot_compress_showdialog";

    public static final String BATTERY = "battery";

    /**
     * Advertised names of the supported devices. BleUtils compares MOLI exactly and the others by
     * containment, so a name such as H001ML also matches H001.
     */
    public interface BLE_NAME{

        /**
         * The counts here hold the same values as the ones in BLE_NAME_COUNT.
         */
        int MOLI_COUNT = 0x01;
        String MOLI = "MoLi_WX";

        int H001_COUNT = 0x02;
        String H001 = "H001";

        String H002 = "H002";
        String H001ML = "H001ML";

        int H003_COUNT = 0x03;
        String H003 = "H003";

        String H004 = "H004";
        String H005 = "H005";
        String H006 = "H006";
    }

    public interface DisplayName{

        String DEFAULT_NICKNAME = "H001MF";
        String DEFAULT_NICKNAME1 = "H003MF";
        String DEFAULT_NICKNAME3 = "H001MF";
    }

    /**
     * Model codes compared against Util.getFactoryCount. BleUtils treats H003_COUNT, which is 3,
     * as the model that needs the notify handshake.
     */
    public interface BLE_NAME_COUNT{

        int DEFAULT_COUNT = 0x00;
        int MOLI_COUNT = 0x01;
        int H001_COUNT = 0x02;
        int H003_COUNT = 0x03;
    }

    /**
     * Each UUID group holds a GATT service and its notify and write characteristics;
     * BleUtils.setUUID picks one group from the device name.
     */
    public interface MOLI_UUID{

        String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
        String UUID_NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";
        String UUID_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    }

    public interface BCD_UUID{

        String UUID_SERVICE = "000056ff-0000-1000-8000-00805f9b34fb";
        String UUID_NOTIFY = "000033f2-0000-1000-8000-00805f9b34fb";
        String UUID_WRITE = "000033f1-0000-1000-8000-00805f9b34fb";
    }

    /**
     * Chosen by setUUID for device names that contain H004.
     */
    public interface HOT_COMPRESS_UUID{

        String UUID_SERVICE = "000057FF-0000-1000-8000-00805f9b34fb";
        String UUID_NOTIFY = "00003FF2-0000-1000-8000-00805f9b34fb";
        String UUID_WRITE = "00003FF1-0000-1000-8000-00805f9b34fb";
    }

    /**
     * START_PLAY is the broadcast action sent when a track starts; DEVICE_VERSION and
     * START_ADVICE_FEEDBACK serve as extra names in ActivitySwitch.
     */
    public static class Action {

        public static final String SKIN_WET = "skin_wet";
        public static final String SKIN_OIL = "skin_oil";
        public static String START_PLAY = "start_play";
        public static String FORGETPASSWORD = "forgetpassword";
        public static String REGISTER = "register";
        public static String MASSAGETIME = "massagetime";
        public static String START_ADVICE_FEEDBACK = "start_advice_feedback";
        public static String DEVICE_VERSION = "DEVICEVERSION";
    }

    /**
     * Extra names; MUSIC_POSITION carries the track index in the start broadcast.
     */
    public static class Extra {

        public static final String MUSIC_POSITION = "music_position";

        public static final String MUSIC_TITLE = "music_title";

        public static final String MUSIC_ARTIST = "music_artist";

        public static final String MUSIC_DATA = "music_data";

        public static final String MV_TITLE = "mv_title";

        public static final String MV_URL = "mv_url";
    }
}
