package com.pritazo.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int pritazo_background = 0x7f040000;

        public static int pritazo_on_surface = 0x7f040001;

        public static int pritazo_on_surface_variant = 0x7f040002;

        public static int pritazo_primary = 0x7f040003;

        public static int pritazo_surface = 0x7f040004;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7f06001b;

        public static int ic_launcher_foreground = 0x7f06001c;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0a0000;

        public static int ic_launcher_round = 0x7f0a0001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0b0003;

        public static int google_web_client_id = 0x7f0b0022;
    }

    public static final class style {
        private style() {}

        public static int Theme_Pritazo = 0x7f0c0008;
    }
}
