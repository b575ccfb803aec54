/*
 * Writes a bitmap as a JPEG at quality 90 to a fixed Image.jpg in a "Mechanism" folder on external
 * storage, replacing any earlier file. It then broadcasts a media-scan request so gallery apps
 * pick the file up. imaFile holds the written file, or null if writing failed.
 */
package com.telsalor.studio.mechanism.physics.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AppUtils {
	public static File imaFile;

	public static void saveImage(Bitmap imageData,Context context) {
		
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File file = new File(extStorageDirectory, "/"+"Mechanism");
		if(!file.exists()){
			file.mkdirs();
		}
		imaFile = new File(file,"Image.jpg");
		// Any earlier image is deleted first, so only the latest save remains at this path.
		if(imaFile.exists())
		{
			imaFile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(imaFile);
			try {
				imageData.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
			Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			  intent.setData(Uri.fromFile(imaFile));
			  context.sendBroadcast(intent); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Clearing imaFile tells callers that no image was produced.
			imaFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			imaFile = null;
		}
	}

}
