// Stand-in for the Renren SDK's StatusSetResponseBean (answer to a new status).
package com.renren.api.connect.android.status;

public class StatusSetResponseBean {
}
