/*
 * Binder stub for the IMainService interface. It registers itself under that descriptor and
 * decodes incoming transactions by their code. Code 1 reads an index and a flag and stores them on
 * the RemapKeyManager singleton. Code 2 reads a command string: a "key:" command becomes a
 * broadcast, a service start, a background thread or a reboot request, and any other text is
 * launched as a package. asBinder returns the stub itself.
 */
package app.asr.callback;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.prefs.AppHelper;
import app.prefs.MediaPlayerManager;
import app.prefs.PrefStore;
import app.prefs.RemapKeyManager;

import cn.norlelin.hondamaster.MyApplication;
import cn.norlelin.hondamaster.service.AsrService;

import com.hondamaster.pro.R;

public abstract class MainServiceStub extends Binder implements IInterface {
   // Transaction 1 updates the key remap selection, transaction 2 runs a "key:" command or launches a package
   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Stays false unless the second int read from the parcel is nonzero.
      boolean changed = false;
      if (code != 1) {
         if (code != 2) {
            // INTERFACE_TRANSACTION is answered with the descriptor string. Any unknown code goes
            // to Binder's default handling.
            if (code != INTERFACE_TRANSACTION) {
               return super.onTransact(code, data, reply, flags);
            } else {
               reply.writeString("cn.norlelin.hondamaster.service.IMainService");
               return true;
            }
         } else {
            // The caller must have written the matching descriptor token first, and reads must
            // follow the order in which the caller wrote its values.
            data.enforceInterface("cn.norlelin.hondamaster.service.IMainService");
            String command = data.readString();

            try {
               // Any text whose first four characters are not "key:" is taken as a package name. A
               // string shorter than four characters makes substring throw, and the catch below
               // only logs it. Any exception from the lookup or the launch is also only logged.
               if (!command.substring(0, 4).equals("key:")) {
                  PackageManager packageManager = MyApplication.appContext.getPackageManager();
                  Intent launchIntent = packageManager.getLaunchIntentForPackage(command);
                  MyApplication.appContext.startActivity(launchIntent);
               } else {
                  int action;
                  // The mapping runs in two steps: this switch turns the command into a number and
                  // the next switch acts on it. An unknown "key:" command maps to -1 and does
                  // nothing. For example, "key:optimize" gives 5, which starts FreeMemoryRunnable
                  // on a new thread.
                  switch (command) {
                     case "key:toggle_rear_camera":
                        action = 0;
                        break;
                     case "key:open_phone_voice_assistant":
                        action = 2;
                        break;
                     case "key:toggle_engine_sound":
                        action = 8;
                        break;
                     case "key:optimize":
                        action = 5;
                        break;
                     case "key:next_custom_meter":
                        action = 3;
                        break;
                     case "key:screen_saver":
                        action = 6;
                        break;
                     case "key:open_voice_assistant":
                        action = 1;
                        break;
                     case "key:stop_custom_meter":
                        action = 4;
                        break;
                     case "key:reboot_system":
                        action = 7;
                        break;
                     default:
                        action = -1;
                        break;
                  }

                  Intent intent;
                  switch (action) {
                     case 0:
                        intent = new Intent("cn.norlelin.hondamaster.pro.ACTION_TOGGLE_REAR_CAMERA");
                        MyApplication.appContext.sendBroadcast(intent);
                        break;
                     case 1:
                        // The voice assistant service starts only when the voice_assist preference
                        // is on; otherwise a raw sound resource plays instead.
                        if (PrefStore.getInstance(MyApplication.appContext).getBoolean("voice_assist", false)) {
                           intent = new Intent(MyApplication.appContext, AsrService.class);
                           intent.setAction("cn.norlelin.hondamaster.pro.ACTION_VOICE_ASSISTANT_START");
                           MyApplication.appContext.startService(intent);
                        } else {
                           MediaPlayerManager.getInstance().playRawResource(R.raw.asr_open_func);
                        }
                        break;
                     case 2:
                        Intent phoneAssistantIntent = new Intent("cn.norlelin.hondamaster.pro.ACTION_PHONE_VOICE_ASSISTANT_START");
                        MyApplication.appContext.sendBroadcast(phoneAssistantIntent);
                        break;
                     case 3:
                        intent = new Intent("cn.norlelin.hondamaster.pro.ACTION_NEXT_CUSTOM_METER");
                        MyApplication.appContext.sendBroadcast(intent);
                        break;
                     case 4:
                        intent = new Intent("cn.norlelin.hondamaster.pro.ACTION_CUSTOM_METER_STOP");
                        MyApplication.appContext.sendBroadcast(intent);
                        break;
                     case 5:
                        // These actions run on new threads, so the binder call returns without
                        // waiting for them.
                        new Thread(new FreeMemoryRunnable()).start();
                        break;
                     case 6:
                        new Thread(new OpenClockAppRunnable()).start();
                        break;
                     case 7:
                        AppHelper.sendColdRebootCommand();
                        break;
                     case 8:
                        intent = new Intent("cn.norlelin.hondamaster.pro.ACTION_TOGGLE_ENGINE_SOUND");
                        MyApplication.appContext.sendBroadcast(intent);
                        break;
                     default:
                        break;
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The reply holds only the no-exception header. It is written even when the command
            // failed, because errors are caught above.
            reply.writeNoException();
            return true;
         }
      } else {
         data.enforceInterface("cn.norlelin.hondamaster.service.IMainService");
         int index = data.readInt();
         // The second int acts as a boolean, and any nonzero value counts as true.
         if (data.readInt() != 0) {
            changed = true;
         }

         try {
            RemapKeyManager remapKeyManager = RemapKeyManager.getInstance(MyApplication.appContext);
            // While remapping is off, the values are read from the parcel but dropped.
            if (remapKeyManager.remapEnabled) {
               remapKeyManager.selectedIndex = index;
               remapKeyManager.changed = changed;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         reply.writeNoException();
         return true;
      }
   }

   public MainServiceStub() {
      // Attaching the interface lets queryLocalInterface with this descriptor return this object
      // to callers in the same process.
      this.attachInterface(this, "cn.norlelin.hondamaster.service.IMainService");
   }

   @Override
   public IBinder asBinder() {
      return this;
   }
}
