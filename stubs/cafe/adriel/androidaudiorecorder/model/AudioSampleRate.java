// Stand-in for the recorder library's sample rate choice (the library is not served here).
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    HZ_48000(48000);

    final int rate;

    AudioSampleRate(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }
}
