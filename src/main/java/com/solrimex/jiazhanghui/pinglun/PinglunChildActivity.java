/*
 * Shows one comment as a list header built from the intent extras, with its replies listed below
 * through PinglunAdapter. loadData fetches a page of ten replies on a background thread and posts
 * the response to a Handler on the main thread. The Handler appends the replies (type 1) or
 * replaces the list (type 2), keeps the load-more footer only while a full page came back, and
 * swaps in a one-row SimpleAdapter message while the list is empty. A "send_child_pinglun_main"
 * broadcast reloads from page 1, and onStop frees avatar bitmaps that onResume loads again.
 */
package com.solrimex.jiazhanghui.pinglun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.fatie.FaTieActivity;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.KEComment;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 点评二级页面
 */
public class PinglunChildActivity extends BaseActivity {

    GetWebData gWData=null;
    JsonData jData=null;
    Tool tool=null;
    
    ImageView expand_fanhui=null;   
    ImageView expand_hf=null;//回复     
    ImageView expand_title=null;       
    ListView expand_list=null;
    View headview=null;
    
    ImageView p_pinglun_face=null;            
    TextView p_pinglun_title=null;          
    TextView p_pinglun_content=null;
    TextView p_pinglun_time=null;
    TextView parent_pinglun_count=null;
    
    View footView=null;
    LinearLayout loadMore_text=null;
    ProgressBar loadMore_bar=null; 
    
    /**
     * Next page to request. The worker thread reads it when it runs, and the handler increments it
     * after each successful response.
     */
    int page=1; 
    /**
     * Set while a request is in flight, so footer taps don't start a second one; the handler
     * clears it after every response, whether it failed or not.
     */
    boolean isLoad=false;  
    /**
     * The adapter wraps this same list object, so the list is cleared and refilled in place and
     * never reassigned.
     */
    ArrayList<KEComment> comment_list=null; 
    
    PinglunAdapter adapter=null;
    boolean isFirstLoad=true;
    
    int adapterNum=1;//适配器 1有评论  2 无评论
    /**
     * True once onStop has freed the bitmaps, which tells onResume to reload them; it stays false
     * until the first onStop.
     */
    boolean stopped=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_expand);
        gWData=new GetWebData();
        jData=new JsonData();
        tool=new Tool(this);
        
        comment_list=new ArrayList<KEComment>();
        
        // Order matters here: initHeadView uses tool and the adapter wraps comment_list, so both
        // must be set first.
        initUI();
        loadData(1);
    }
    
    /**
     * 广播接收者
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resetting page to 1 before loadData(2) makes the worker request the first page, and
            // the handler then replaces the list instead of appending to it; isLoad blocks footer
            // taps in the meantime.
            if (intent.getAction().equals("send_child_pinglun_main")) {
               //刷新评论列表
               isLoad=true;
               page=1;
               loadData(2);
            }
        }
    } ;
    
    
    /**
     * 初始化页面UI
     */
    public void initUI(){    
        /*广播对象*/
        IntentFilter filter=new IntentFilter();
        filter.addAction("send_child_pinglun_main");
        // Registered for the life of the activity, so refresh broadcasts still arrive while it is
        // stopped; onDestroy unregisters it.
        this.registerReceiver(receiver, filter);
        
        headview=initHeadView(); 
        footView=initFootView();
        expand_title=(ImageView) findViewById(R.id.expand_title);
        expand_title.setImageResource(R.drawable.ding_plxq);
        expand_fanhui=(ImageView) findViewById(R.id.expand_fanhui);
        expand_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {      
                finish();
            }
        });
        
        expand_hf=(ImageView) findViewById(R.id.expand_hf);
        expand_hf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(PinglunChildActivity.this, FaTieActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("commentTopicId", getIntent().getExtras().getString("commentTopicId"));
                bundle.putString("parentId", getIntent().getExtras().getString("parentId"));
                bundle.putString("receiveUserId", getIntent().getExtras().getString("receiveUserId"));
                // The three ids are forwarded from this activity's own extras, together with
                // from="huifu".
                bundle.putString("from", "huifu");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
        adapter=new PinglunAdapter(this, comment_list);
        expand_list=(ListView) findViewById(R.id.expand_list);
        // The header and footer go in before setAdapter, so the list starts with both; the handler
        // later removes and re-adds the footer as paging requires.
        expand_list.addHeaderView(headview);
        expand_list.addFooterView(footView);
        expand_list.setAdapter(adapter);
    }
    
    /**
     * 加载数据
     */
    public void loadData(final int type){
        // Nothing is requested when super.isWrongUser() returns true.
        if(!super.isWrongUser()){
            
            // Created on the calling thread. For every caller here (onCreate, the receiver's
            // onReceive and the footer click) that is the main thread, so handleMessage can touch
            // views.
            final Handler handler=new Handler(){
                @Override
                public void handleMessage(Message msg){ 
                    // On failure only the spinner is hidden. If nothing has loaded yet, the footer
                    // is removed as well, and the empty-list block below shows the message.
                    if(msg.what==2){
                        //加载出现问题，如断网和服务器错误
                        showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
                        loadMore_bar.setVisibility(View.GONE);
                        if(comment_list.size()==0&&expand_list.getFooterViewsCount()!=0){
                            expand_list.removeFooterView(footView);
                        }
                    }else{
                        ArrayList<KEComment> temp=jData.getComment((String)msg.obj);
                        //页面刷新
                        if(type==2){
                            //重新加载数据
                            if(expand_list.getFooterViewsCount()>0){
                                // On a refresh the footer is dropped and the list emptied before
                                // refilling; the page-size check below adds the footer back when a
                                // full page arrives.
                                expand_list.removeFooterView(footView);
                            }
                            comment_list.clear();
                        }
                        comment_list.addAll(temp);
                        // Leaving the empty-message state: the comment adapter is restored once
                        // there is something to show.
                        if(adapterNum==2&&comment_list.size()>0){
                            expand_list.setAdapter(adapter);
                            adapterNum=1;
                        }
                        adapter.notifyDataSetChanged();
                        //当评论小于10条时候
                        if(temp.size()!=10){
                            // Any count other than 10, for example 7, means no further page is
                            // offered, so the footer is removed and paging ends.
                            if(expand_list.getFooterViewsCount()!=0){
                                expand_list.removeFooterView(footView);
                            }
                        }else{
                            // Exactly 10 results: the footer is re-added if a refresh removed it;
                            // otherwise only its spinner is hidden.
                            if(expand_list.getFooterViewsCount()==0){
                                expand_list.addFooterView(footView);
                            }else{
                                loadMore_bar.setVisibility(View.GONE);
                            }
                        }
                        // Runs only after a success, so after a failure the next tap requests the
                        // same page again.
                        page++;
                    }
                    
                    // Runs after both failures and successes. With no comments, the list shows one
                    // row with the timeout message, and adapterNum records the swap so the next
                    // non-empty result restores the comment adapter.
                    if(comment_list.size()==0){
                        ArrayList<HashMap<String,Object>> messageInfo=new ArrayList<HashMap<String,Object>>();
                        HashMap<String,Object> map=new HashMap<String,Object>();
                        map.put("mess", getResources().getString(R.string.no_message_sampletimeout));
                        messageInfo.add(map);
                        SimpleAdapter adapter_ =new SimpleAdapter(PinglunChildActivity.this,messageInfo, R.layout.adapter_no_mess,new String[]{"mess"}, new int[]{R.id.no_message_test});
                        expand_list.setAdapter(adapter_);
                        adapterNum=2;
                    }
                    isLoad=false;
                    expand_list.setVisibility(View.VISIBLE);
                }
            };
            
            //加载点评数据 
            new Thread(new Runnable() {
                @Override
                public void run() {  
                    HashMap<String, String> map=new HashMap<String, String>();
                    map.put("parentId", getIntent().getExtras().getString("parentId")); 
                    map.put("token", ((JZHApplication)getApplicationContext()).getLoginUser().getToken());
                    map.put("page", String.valueOf(page));
                    // Matches the 10 that the handler compares against. page is read here, when
                    // the thread runs, not when loadData was called.
                    map.put("count", "10");
                    String value=gWData.getData(map, "http://comments.example:8080/forum/comment_searchByParent.do");
                    Message m=new Message();
                    // what=1 sends the raw response on to be parsed; what=2 takes the failure
                    // path. The value is attached in both cases.
                    if(jData.webConnOk(value)){
                        //加载数据正常
                        m.what=1;
                    }else{
                        //加载数据出现问题
                        m.what=2;
                    }
                    m.obj=value;
                    handler.sendMessage(m);
                }
            }).start();
        }
    }
    
    /*脚布局*/
    public View initFootView(){
        View view=LayoutInflater.from(this).inflate(R.layout.shouye_footview, null);
        loadMore_text=(LinearLayout) view.findViewById(R.id.loadMore_text);
        loadMore_bar=(ProgressBar) view.findViewById(R.id.loadMore_bar);
        loadMore_text.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // Tapping load more while a request is running only shows a toast.
                if(!isLoad){
                    loadMore_bar.setVisibility(View.VISIBLE);
                    isLoad=true;
                    loadData(1);
                }else{
                    showCustomToast(getResources().getString(R.string.message_isload));
                }
            }
        });
        return view;
    }
    
    /*头布局初始化*/
    public View initHeadView(){
        View pinglunchild_headview=LayoutInflater.from(this).inflate(R.layout.adapter_pinglun, null);
        p_pinglun_face=(ImageView) pinglunchild_headview.findViewById(R.id.pinglun_face);
        
        // The header avatar comes from the pinglun_face extra through AsyncSingleImageLoad, and
        // the callback sets it whenever the bitmap arrives.
        AsyncSingleImageLoad.getInstance(this).loadImageBmp( getIntent().getExtras().getString("pinglun_face"), new AsyncSingleImageLoad.SingleImageCallBack() {
            @Override
            public void loadImage(Bitmap bmp) { 
                p_pinglun_face.setImageBitmap(bmp);
            }
        }, "pinglun");
        
        p_pinglun_title=(TextView) pinglunchild_headview.findViewById(R.id.pinglun_title);
        p_pinglun_title.setText(getIntent().getExtras().getString("pinglun_title"));
        
        p_pinglun_content=(TextView) pinglunchild_headview.findViewById(R.id.pinglun_content);
        p_pinglun_content.setText(Html.fromHtml(getIntent().getExtras().getString("pinglun_content"), tool.getImageGetter(), null));
        
        p_pinglun_time=(TextView) pinglunchild_headview.findViewById(R.id.pinglun_time);
        // pinglun_time must hold the decimal form of a long; a missing or non-numeric extra throws
        // here during onCreate.
        p_pinglun_time.setText(tool.getShouyeAdapterTime( Long.parseLong(getIntent().getExtras().getString("pinglun_time")),""));
        
        parent_pinglun_count=(TextView) pinglunchild_headview.findViewById(R.id.parent_pinglun_count);
        parent_pinglun_count.setVisibility(View.VISIBLE);
        // For example, a pinglun_num of "5" shows "回复:5".
        parent_pinglun_count.setText("回复:"+getIntent().getExtras().getString("pinglun_num"));
        return pinglunchild_headview;
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        
        /*页面统计*/
        StatService.onResume(this);
        
        // Skipped until onStop has run. After that, this reloads the header avatar at 63 by 63 and
        // re-binds the rows so their freed avatars are requested again.
        if(stopped){
            AsyncSingleImageLoad.getInstance(this).loadImageBmp( getIntent().getExtras().getString("pinglun_face"), new AsyncSingleImageLoad.SingleImageCallBack() {
                @Override
                public void loadImage(Bitmap bmp) {
                    ViewGroup.LayoutParams params= p_pinglun_face.getLayoutParams();
                    params.height=63;
                    params.width=63;
                    p_pinglun_face.setImageBitmap(bmp);
                }
            }, "pinglun");

            if(adapter!=null)adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onStop(){
        super.onStop();
        // Releases the cached avatar bitmaps when the page is hidden; stopped makes onResume load
        // them again.
        p_pinglun_face.setImageResource(R.drawable.portrait_normal);
        tool.cleanBitmap(AsyncSingleImageLoad.getInstance(this).getPinglun());
        tool.cleanBitmap(AsyncImageLoad.getInstance(this).map_pinglun_face,this);
        stopped=true;
    }
    
    @Override
    protected void onPause(){
        super.onPause(); 
        
        /*页面统计*/
        StatService.onPause(this);    
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Balances the registerReceiver call in initUI.
        unregisterReceiver(receiver);
    }
}
