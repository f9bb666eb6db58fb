/*
 * Binds each comment to a row that shows the author's name, the HTML content, a formatted time,
 * the reply count and an avatar. Tapping the avatar opens ZiliaoActivity with the author's id.
 * Avatars load through AsyncImageLoad. Each face ImageView is tagged with its URL and tracked in
 * tempImages_face, and setIcon draws a bitmap only into a view that is still tracked and still
 * tagged with that URL, so a late load cannot land in a rebound row. onMovedToScrapHeap drops a
 * row's face view from that list.
 */
package com.solrimex.jiazhanghui.pinglun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.KEComment;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.Tool;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 *
 * 评论列表
 */
public class PinglunAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
    Context context=null;
    
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    ArrayList<KEComment> comment_list=null;
    
    /**
     * Face views currently bound to a row; setIcon ignores any view that is not in this list.
     */
    ArrayList<ImageView> tempImages_face=null;
    
    /**
     * URLs whose bitmap has already been drawn once, so the 500 ms Tool.adapter_animate effect
     * plays only the first time a given avatar appears.
     */
    LinkedList<String> displayedImages =new LinkedList<String>();
    
    Tool tool=null;
    
    AsyncImageLoad async=null;
    
    /**
     * 评论适配器
     */
    public PinglunAdapter(Context mcontext,ArrayList<KEComment> comment_list) { 
        this.context=mcontext;
        this.comment_list=comment_list;
        tempImages_face=new ArrayList<ImageView>();
        tool=new Tool(context);
        async=AsyncImageLoad.getInstance(mcontext);
    }

    @Override
    public int getCount() {  
        return comment_list.size();
    }

    @Override
    public Object getItem(int position) {
        return comment_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position and not the comment
        // when the list changes.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PingLunHolder holder;
        // Final copy captured by the click listener. The list is read when it runs, so it sees its
        // contents at that time.
        final int p_num=position;
        if (convertView==null) {
            holder=new PingLunHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.adapter_pinglun, null); 
            holder.pinglun_face=(ImageView) convertView.findViewById(R.id.pinglun_face);          
            holder.pinglun_title=(TextView) convertView.findViewById(R.id.pinglun_title); 
            
            holder.pinglun_content=(TextView) convertView.findViewById(R.id.pinglun_content);
            holder.pinglun_time=(TextView) convertView.findViewById(R.id.pinglun_time);
          
            holder.pinglun_num=(TextView) convertView.findViewById(R.id.pinglun_num); 
            convertView.setTag(holder);
        }else {
            holder=(PingLunHolder) convertView.getTag();
        }
        
        holder.pinglun_face=(ImageView) convertView.findViewById(R.id.pinglun_face);
        holder.pinglun_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(context,ZiliaoActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("uid", comment_list.get(p_num).getCommentUser().getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        
        holder.pinglun_title.setText(comment_list.get(position).getCommentUser().getLoginName());
        holder.pinglun_content.setText(Html.fromHtml(comment_list.get(position).getContent(), tool.getImageGetter(), null));
        holder.pinglun_time.setText(tool.getShouyeAdapterTime(comment_list.get(position).getCommentDate(),""));
        
        // For example, a count of 3 shows "3条回复"; a count of zero or less clears the label with
        // empty text.
        if(comment_list.get(position).getCommentCount()>0){
            holder.pinglun_num.setText(comment_list.get(position).getCommentCount()+"条回复");
        }else{
            holder.pinglun_num.setText("");
        }
        
        final ImageView pinglun_face=holder.pinglun_face;
        // Removing before adding keeps one entry per view, however often a recycled row is
        // rebound.
        tempImages_face.remove(pinglun_face);
        tempImages_face.add(pinglun_face);
        // The tag must be set before setIcon runs, because setIcon compares against it and calls
        // toString on it.
        pinglun_face.setTag(comment_list.get(position).getCommentUser().getSmallImg());
        
        Bitmap bmp=async.loadImageBmp(5,comment_list.get(position).getCommentUser().getSmallImg(), new AsyncImageLoad.ImageCallBack() {
            @Override
            public void loadImage(Bitmap bmp, String imageUrl) { 
                // A refresh may have shortened the list by now, so the loaded URL is compared.
                setIcon(pinglun_face, imageUrl, bmp, tempImages_face);
            }
        });
        
        // A non-null result is drawn at once; a null result shows the loading placeholder until
        // the callback above delivers a bitmap.
        if(bmp == null){
            setIcon(pinglun_face, comment_list.get(p_num).getCommentUser().getSmallImg(), null, tempImages_face);
        }else{
            setIcon(pinglun_face, comment_list.get(p_num).getCommentUser().getSmallImg(), bmp, tempImages_face);
        }

        return convertView;
    }
    
    
    
    /**
     * Applies bmp only when imageview is still in souce and its tag equals tag; otherwise the call
     * does nothing. A null bmp shows the loading drawable. For example, a row rebound from URL a
     * to URL b is retagged to b, so a late callback for a fails the check and leaves the row
     * alone.
     */
    public void setIcon(ImageView imageview, String tag, Bitmap bmp, ArrayList<ImageView> souce) {
        if (souce.contains(imageview) && imageview.getTag().toString().equals(tag)) {
            if (bmp == null) {
                imageview.setImageResource(R.drawable.preview_card_pic_loading);
            } else {
                imageview.setImageBitmap(bmp);
                if(!displayedImages.contains(tag)){
                    Tool.adapter_animate(imageview,500);
                    displayedImages.add(tag);
                }
            }
        }
    }
    
    @Override
    public void onMovedToScrapHeap(View view) {
        PingLunHolder holder = (PingLunHolder) view.getTag();
        tempImages_face.remove(holder.pinglun_face);
    }
    
}
