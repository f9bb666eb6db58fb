/*
 * Renders one KETopic as a detail page. The topic travels in the arguments bundle, onCreateView
 * builds a ListView whose only content is a header from initHeadView, and onActivityCreated fills
 * that header. The header shows the author's login name, HTML content, relative time and picture
 * thumbnails, plus the forwarded text and pictures when the topic is a forward. All images come
 * from the shared AsyncSingleImageLoad under the "xiangqing" tag, and the hosting activity clears
 * that cache on destroy.
 */
package com.solrimex.jiazhanghui.shouye.nologin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.KETopic;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad.SingleImageCallBack;
import com.solrimex.jiazhanghui.util.ShouyeTagHandler;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;

public class HotDetailFragment extends Fragment {
	ListView expand_list=null;
	ImageView xiangqing_face=null;
	TextView xiangqing_title=null;
	ImageView xiangqing_hasPic=null;
	TextView xiangqing_time=null;
	TextView xiangqing_content=null;
	LinearLayout xiangqing_pic_layout=null;
	LinearLayout xiangqing_zf_layout=null;
	TextView xiangqing_zf_content=null;
	LinearLayout xiangqing_pic_zf_layout=null;
	ImageView xiangqing_fanhui=null;
	KETopic topic=null;
	ArrayList<ImageView> imageList=null;
	ShouyeTagHandler tagHandler=null;
	Tool tool=null;
	
	/**
	 * Stores the topic in the arguments under the key "HotDetailFragment" so onCreate can read it
	 * back, including after the system recreates the fragment.
	 */
	public static HotDetailFragment newInstance(KETopic topic){
		HotDetailFragment hotDetailFragment =new HotDetailFragment();
		Bundle bundle =new Bundle();
		bundle.putSerializable("HotDetailFragment", topic);
		hotDetailFragment.setArguments(bundle);
		return hotDetailFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topic=(KETopic)getArguments().getSerializable("HotDetailFragment");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.activity_expand, container, false);
		LinearLayout expand_layout=(LinearLayout)v.findViewById(R.id.expand_layout);
		expand_layout.setVisibility(View.GONE);
		expand_list=(ListView)v.findViewById(R.id.expand_list);
		// initHeadView assigns the header's view fields here; onActivityCreated relies on them, so
		// this must run before it.
		expand_list.addHeaderView(initHeadView());
		// An empty adapter with no row layout, so the list shows only the header; the header is
		// added before setAdapter.
		expand_list.setAdapter(new ArrayAdapter<String>(getActivity(), 0));
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tool=new Tool(getActivity());
		tagHandler=new ShouyeTagHandler(getActivity());
		imageList=new ArrayList<ImageView>();
		xiangqing_title.setText(topic.getUser().getLoginName());
		xiangqing_content.setText(Html.fromHtml(topic.getContent(), tool.getImageGetter(), null));
		xiangqing_time.setText(tool.getShouyeAdapterTime(topic.getPublishDate(), "ketopic"));
		if (topic.getImageUrls().size()!=0) {
			// Only every third URL is shown, so n URLs give n/3 images: 6 URLs show indices 0 and
			// 3, and 2 URLs show none.
			for (int i = 0; i < topic.getImageUrls().size()/3; i++) {
				final ImageView imageView=new ImageView(getActivity());
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(112,112);
                p.setMargins(5, 5, 5, 5);
                imageView.setImageResource(R.drawable.preview_card_pic_loading);
                xiangqing_pic_layout.addView(imageView,p);
                AsyncSingleImageLoad.getInstance(getActivity()).loadImageBmp(topic.getImageUrls().get(i*3), new SingleImageCallBack() {
					
					@Override
					public void loadImage(Bitmap bmp) {
						// When the bitmap arrives, the 112 by 112 placeholder size is replaced
						// with the bitmap's own pixel size.
						LayoutParams params = imageView.getLayoutParams();  
		                params.width=bmp.getWidth();
		                params.height=bmp.getHeight();
		                imageView.setImageBitmap(bmp);  
					}
				},"xiangqing");
                imageList.add(imageView);
			}
		}
		if (topic.getForwardTopic()!=null) {
			xiangqing_zf_layout.setVisibility(View.VISIBLE);
			// The <at> tag around the forwarded author's name is handled by tagHandler; unlike the
			// main content, no image getter is passed.
			xiangqing_zf_content.setText(Html.fromHtml("@<at>"+topic.getForwardTopic().getUser().getLoginName()+"</at>："+topic.getForwardTopic().getContent(), null, tagHandler));
			if (topic.getForwardTopic().getImageUrls().size()>0) {
				// Same every-third-URL rule as the main pictures above.
				for (int i = 0; i < topic.getForwardTopic().getImageUrls().size()/3; i++) {
					final ImageView imageView=new ImageView(getActivity());
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(112,112);
					p.setMargins(5, 5, 5, 5);
					imageView.setImageResource(R.drawable.preview_card_pic_loading);
					AsyncSingleImageLoad.getInstance(getActivity()).loadImageBmp(topic.getForwardTopic().getImageUrls().get(i*3), new SingleImageCallBack() {
						
						@Override
						public void loadImage(Bitmap bmp) {
							LayoutParams params = imageView.getLayoutParams();  
			                params.width=bmp.getWidth();
			                params.height=bmp.getHeight();
			                imageView.setImageBitmap(bmp);  
						}
					},"xiangqing");
					xiangqing_pic_zf_layout.addView(imageView,p);
					imageList.add(imageView);
				}
			}
		}
		// The avatar keeps whatever size the layout gives xiangqing_face; only the bitmap is set.
		AsyncSingleImageLoad.getInstance(getActivity()).loadImageBmp(topic.getUser().getSmallImg(), new SingleImageCallBack() {
			
			@Override
			public void loadImage(Bitmap bmp) {
				xiangqing_face.setImageBitmap(bmp);
			}
		}, "xiangqing");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public View initHeadView(){
		// Inflated without a parent, so the ListView supplies the header's layout params when it
		// is added.
		View xiangqing=LayoutInflater.from(getActivity()).inflate(R.layout.detail_headview, null);
		xiangqing_face=(ImageView)xiangqing.findViewById(R.id.xiangqing_face);
		xiangqing_title=(TextView)xiangqing.findViewById(R.id.xiangqing_title);
		xiangqing_hasPic=(ImageView)xiangqing.findViewById(R.id.xiangqing_hasPic);
		xiangqing_time=(TextView)xiangqing.findViewById(R.id.xiangqing_time);
		xiangqing_content=(TextView)xiangqing.findViewById(R.id.xiangqing_content);
		xiangqing_pic_layout=(LinearLayout)xiangqing.findViewById(R.id.xiangqing_pic_layout);
		xiangqing_zf_layout=(LinearLayout)xiangqing.findViewById(R.id.xiangqing_zf_layout);
		xiangqing_zf_content=(TextView)xiangqing.findViewById(R.id.xiangqing_zf_content);
		xiangqing_pic_zf_layout=(LinearLayout)xiangqing.findViewById(R.id.xiangqing_pic_zf_layout);
		return xiangqing;
	}
}
