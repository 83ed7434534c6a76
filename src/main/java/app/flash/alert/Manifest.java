package app.flash.alert;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Constant holding the full flashlight permission name string.
         */
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
