/*
 * Supplies three device identifiers: the platform Android ID, a MAC address from a helper, and an
 * app-generated unique ID kept in an app-private file and cached in a static field. getUniqueId
 * reads that file on the first call, or generates and writes a fresh random ID when the file is
 * absent or fails validation; later calls return the cache. All public methods lock on the class,
 * so the cache is filled once.
 */
package cn.callalin.android.core.device;

import android.content.ContentResolver;
import android.provider.Settings;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DeviceId {

    /**
     * Null until getUniqueId first runs; set by readIdFile or writeIdFile.
     */
    private static String cachedId;

    public static synchronized String getAndroidId() {
        ContentResolver cr = AppConfig.getApplication().getContentResolver();
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }

    public static synchronized String getDeviceId() {
        String macAddress = DeviceUtils.getMacAddress(AppConfig.getApplication());
        // A null MAC becomes an empty string, so this method never returns null.
        if (macAddress == null) {
            return "";
        }
        return macAddress;
    }

    public static synchronized String getUniqueId() {
        if (cachedId != null) {
            return cachedId;
        }
        File file = AppConfig.getApplication().getFileStreamPath("id.db");
        if (file.exists()) {
            try {
                // Any exception here, including a failed header check, falls back to a new ID that
                // overwrites the file, so the old ID is lost.
                readIdFile(file);
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
                writeIdFile(file);
            }
        } else {
            writeIdFile(file);
        }
        return cachedId;
    }

    // File layout: magic int, version int, id (UTF), random double in [0, 1]
    private static void readIdFile(File idFile) throws IOException {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(idFile));
            int ids = in.readInt();
            if (ids != 0x19820820) {
                throw new IOException("bad file format1");
            }
            int x = in.readInt();
            if (x != 1) {
                throw new IOException("bad file format2");
            }
            String id = in.readUTF();
            double y = in.readDouble();
            // The trailing double is only range-checked, never compared with anything.
            if (y > 1 || y < 0) {
                throw new IOException("bad file format3");
            }
            // Set only after every check passes, so a bad file leaves the cache untouched for the
            // fallback.
            cachedId = id;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static void writeIdFile(File idFile) {
        DataOutputStream out = null;
        // Assigned before writing, so the caller gets an ID even if the write fails; a UUID
        // without hyphens is 32 hex characters.
        cachedId = UUID.randomUUID().toString().replace("-", "");
        try {
            if (!idFile.exists()) {
                idFile.createNewFile();
            }
            // Opening truncates any old content, so a corrupt file is replaced whole.
            out = new DataOutputStream(new FileOutputStream(idFile));
            int ids = 0x19820820;
            out.writeInt(ids);
            out.writeInt(1);
            out.writeUTF(cachedId);
            out.writeDouble(Math.random());
            out.flush();
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

}
