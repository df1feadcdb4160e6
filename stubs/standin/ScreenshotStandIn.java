// Stand-in for SystemUI's screenshot service (com.android.systemui/.screenshot.TakeScreenshotService)
// that the screen-cast meter binds: Messenger what 100 hands out the shared frame memory,
// what 200 fills it with the current frame (400x240 ARGB_8888).
package standin;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/** Answers screen-cast requests with the picture a run or test sets as the screen. */
public class ScreenshotStandIn extends Service {
    /** What the screen shows; each frame is this picture scaled to 400x240 (black while null). */
    public static volatile Bitmap screen;
    /** Frames sent so far. */
    public static volatile int frames;

    private File shared;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                Message reply = Message.obtain(null, msg.what);
                if (msg.what == 100) {
                    shared = new File(getCacheDir(), "screenshot.shm");
                    try (RandomAccessFile f = new RandomAccessFile(shared, "rw")) {
                        f.setLength(524288);
                    }
                    Bundle data = new Bundle();
                    data.putParcelable("pfd", ParcelFileDescriptor.open(shared, ParcelFileDescriptor.MODE_READ_ONLY));
                    reply.setData(data);
                } else if (msg.what == 200 && shared != null) {
                    Bitmap frame = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
                    Bitmap shown = screen;
                    if (shown != null) {
                        frame = Bitmap.createScaledBitmap(shown, 400, 240, true).copy(Bitmap.Config.ARGB_8888, false);
                    }
                    ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
                    frame.copyPixelsToBuffer(pixels);
                    try (RandomAccessFile f = new RandomAccessFile(shared, "rw")) {
                        f.write(pixels.array());
                    }
                    frames++;
                } else {
                    return;
                }
                msg.replyTo.send(reply);
            } catch (IOException | RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
