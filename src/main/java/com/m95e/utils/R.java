package com.m95e.utils;

public  final class R {
    public static final class drawable {
        public static final int crop_rotate_btn = 2130837510;
        public static final int crop_rotate_btn_normal = 2130837511;
        public static final int crop_rotate_btn_pressed = 2130837512;
        public static final int crop_zoomin_btn = 2130837513;
        public static final int crop_zoomin_btn_normal = 2130837514;
        public static final int crop_zoomin_btn_pressed = 2130837515;
        public static final int crop_zoomout_btn = 2130837516;
        public static final int crop_zoomout_btn_normal = 2130837517;
        public static final int crop_zoomout_btn_pressed = 2130837518;
        public static final int cancel = 2130837508;
        public static final int cancel_pressed = 2130837509;
    }
    public static final class id {
        public static final int action=2131099648;
        public static final int select=2131099649;
        public static final int cancle=2131099650;
        public static final int crop=2131099651;
        public static final int crop_rotate=2131099652;
        public static final int crop_zoomin=2131099654;
        public static final int crop_zoomout=2131099653;


    }
    public static final class layout{
    	public static final int crop_image=2130903040;
    	public static final int crop_image_action=2130903041;
    }
    
}
