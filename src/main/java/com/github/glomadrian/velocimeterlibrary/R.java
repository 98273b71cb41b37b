package com.github.glomadrian.velocimeterlibrary;

public final class R {

    public static final class attr {
        public static final int bottom_velocimeter_color = 2130771971;
        public static final int digital_number_blur_color = 2130771976;
        public static final int digital_number_color = 2130771975;
        public static final int external_progress_color = 2130771969;
        public static final int inside_progress_color = 2130771968;
        public static final int internal_velocimeter_color = 2130771972;
        public static final int max = 2130771977;
        public static final int needle_blur_color = 2130771974;
        public static final int needle_color = 2130771973;
        public static final int progress_blur_color = 2130771970;
        public static final int show_bottom_bar = 2130771979;
        public static final int units = 2130771978;
    }

    public static final class color {
        public static final int aqi_1 = 2131099648;
        public static final int aqi_2 = 2131099649;
        public static final int aqi_3 = 2131099650;
        public static final int aqi_4 = 2131099651;
        public static final int aqi_5 = 2131099652;
        public static final int aqi_6 = 2131099653;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837626;
    }

    public static final class string {
        public static final int app_name = 2131165184;
    }

    public static final class styleable {
        public static final int VelocimeterView_bottom_velocimeter_color = 3;
        public static final int VelocimeterView_digital_number_blur_color = 8;
        public static final int VelocimeterView_digital_number_color = 7;
        public static final int VelocimeterView_external_progress_color = 1;
        public static final int VelocimeterView_inside_progress_color = 0;
        public static final int VelocimeterView_internal_velocimeter_color = 4;
        public static final int VelocimeterView_max = 9;
        public static final int VelocimeterView_needle_blur_color = 6;
        public static final int VelocimeterView_needle_color = 5;
        public static final int VelocimeterView_progress_blur_color = 2;
        public static final int VelocimeterView_show_bottom_bar = 11;
        public static final int VelocimeterView_units = 10;
        public static final int[] VelocimeterView = {R.attr.inside_progress_color, R.attr.external_progress_color, R.attr.progress_blur_color, R.attr.bottom_velocimeter_color, R.attr.internal_velocimeter_color, R.attr.needle_color, R.attr.needle_blur_color, R.attr.digital_number_color, R.attr.digital_number_blur_color, R.attr.max, R.attr.units, R.attr.show_bottom_bar};
    }
}
