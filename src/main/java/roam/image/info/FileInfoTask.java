/*
 * Task run by ThreadSupport for the image info action. It gets the dialog's image file, formats
 * the file's length as a readable size and takes its MD5 through LuaUtil. It then hands both
 * values to ImageInfoRunnable through taskRunner.call, which displays them.
 */
package roam.image.info;

import android.text.format.Formatter;

import com.androlua.LuaUtil;

import java.io.File;

import org.roam.util.ThreadSupport;

public final class FileInfoTask implements ThreadSupport.Task {

    public final ImageInfoDialog dialog;

    public FileInfoTask(ImageInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void execute(ThreadSupport taskRunner, Object[] data) {
        ImageInfoDialog dialog = this.dialog;
        File file = dialog.getImageFile();
        taskRunner.call(new ImageInfoRunnable(
                dialog, Formatter.formatFileSize(dialog.activity, file.length()),
                LuaUtil.getFileMD5(file)));
    }

}
