// Stand-in for the Renren SDK's PhotoUploadRequestParam (file and caption of a photo upload).
package com.renren.api.connect.android.photos;

import java.io.File;

public class PhotoUploadRequestParam {
	String caption = "";
	File file = null;

	public void setCaption(String caption){
		this.caption = caption;
	}

	public void setFile(File file){
		this.file = file;
	}
}
