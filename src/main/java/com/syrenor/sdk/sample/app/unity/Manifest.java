package com.syrenor.sdk.sample.app.unity;

public final class Manifest {

    public static final class permission {
        /**
         * Same permission string as at.lannefen.AErena.Manifest; keep both values identical.
         */
        public static final String C2D_MESSAGE = "at.lannefen.AErena.permission.C2D_MESSAGE";
    }
}
