package cn.norlelin.hondamaster.util;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * Static MP3 encoder for the voice recording (one stream at a time): LAME's init / encode / flush /
 * close, handed on to jump3r, the Java port of LAME.
 */
public class SimpleLame {

    /**
     * Shared by every call, so only one stream can be encoded at a time. Null between close and
     * the next init.
     */
    private static Lame lame;
    private static LameGlobalFlags flags;

    /** Starts a stream: input rate (Hz), channels, output rate (Hz), bit rate (kbps), quality (0 best .. 9 fastest). */
    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
        // A fresh encoder is built on each init, so nothing from a previous stream carries over.
        lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        // Every module is wired to its peers before lame_init. qupvt takes lame.enc.psy, which
        // exists once the Lame has been constructed.
        lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        flags = lame.lame_init();
        // These fields are set between lame_init, which creates them, and lame_init_params, which
        // takes them into the encoder.
        flags.in_samplerate = inSampleRate;
        flags.num_channels = outChannel;
        flags.out_samplerate = outSampleRate;
        flags.brate = outBitrate;
        flags.quality = quality;
        id3.id3tag_init(flags);
        // Turned off after id3tag_init so that no tag is written into the stream on its own.
        flags.write_id3tag_automatic = false;
        lame.lame_init_params(flags);
    }

    /** Encodes samples of 16-bit PCM per channel into mp3buf; returns the bytes written, negative on error. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        // Both arrays must hold at least samples values. The whole of mp3buf is offered as output
        // space.
        return lame.lame_encode_buffer_int(flags, toInt(bufferLeft, samples), toInt(bufferRight, samples), samples, mp3buf, 0, mp3buf.length);
    }

    /** Writes the last frames into mp3buf; returns the bytes written. */
    public static int flush(byte[] mp3buf) {
        return lame.lame_encode_flush(flags, mp3buf, 0, mp3buf.length);
    }

    /** Ends the stream and frees the encoder. */
    public static void close() {
        lame.lame_close(flags);
        // Any encode or flush after this throws NullPointerException until init runs again.
        lame = null;
        flags = null;
    }

    /** 16-bit samples scaled to the full int range that lame_encode_buffer_int expects. */
    private static int[] toInt(short[] pcm, int samples) {
        int[] out = new int[samples];
        for (int i = 0; i < samples; i++) {
            // Shifting by 16 puts the sample in the top half: 32767 becomes 2147418112 and -32768
            // becomes Integer.MIN_VALUE, so no value overflows.
            out[i] = pcm[i] << 16;
        }
        return out;
    }
}
