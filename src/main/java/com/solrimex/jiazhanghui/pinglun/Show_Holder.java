/*
 * Holds the reply count, three icon views and a linear layout for one shown comment; all are null
 * until bound.
 */
package com.solrimex.jiazhanghui.pinglun;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 *
 * 点评展示页面ViewHolder
 */
class Show_Holder{ 
    TextView show_pinglun_num=null;
    ImageView show_fenxiang=null;
    ImageView show_shoucang=null;
    ImageView show_zf=null;
    LinearLayout show_first_pinglun=null;
}
