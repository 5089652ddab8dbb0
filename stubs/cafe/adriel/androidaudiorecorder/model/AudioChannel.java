// Stand-in for the recorder library's channel choice (the library is not served here).
package cafe.adriel.androidaudiorecorder.model;

public enum AudioChannel {
    STEREO(2);

    final int channels;

    AudioChannel(int channels) {
        this.channels = channels;
    }

    public int getChannels() {
        return channels;
    }
}
