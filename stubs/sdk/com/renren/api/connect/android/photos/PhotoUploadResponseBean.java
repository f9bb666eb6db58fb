// Stand-in for the Renren SDK's PhotoUploadResponseBean (answer to a photo upload).
package com.renren.api.connect.android.photos;

public class PhotoUploadResponseBean {
}
