package ir.dallaro.ahang;

import com.bumptech.glide.request.RequestOptions;

/**
 * Values shared between the screens: the ticked rows of the music 1 and delay lists, the echo
 * filter's parameters (with the defaults the screens reset them to) and the icon options.
 */
public class Const {

    public static int musicfilepos = 0;
    public static int delaypos = 0;

    public static String inGain = "0.6";
    public static String outGain = "0.6";
    public static String delays = "110";
    public static String decays = "0.5";

    public static RequestOptions albumoption = new RequestOptions();
}
