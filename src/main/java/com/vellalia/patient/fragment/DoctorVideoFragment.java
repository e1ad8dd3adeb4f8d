/*
 * Lists a doctor's videos from the hosting DoctorInfoActivity in a grid and opens a tapped one
 * through a system ACTION_VIEW intent. onCreateView creates one list that the DoctorVideoAdapter
 * shares, and setData clears and refills that same list from the host before refreshing the
 * adapter, so the list object must never be replaced. A tap reports the view to the server through
 * the host's POST helper, raises the local click count and starts playback.
 */
package com.vellalia.patient.fragment;

import com.vellalia.patient.util.ApiUrl;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.DoctorInfoActivity;
import com.vellalia.patient.adapter.DoctorVideoAdapter;
import com.vellalia.patient.entity.DoctorMedia;
import com.vellalia.patient.root.BaseFragmentActivity;
import com.vellalia.patient.root.ReqListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生视频
 * 
 */
public class DoctorVideoFragment extends Fragment {

	private static final String TAG = "Myinfo_Fragment2";

	private View docFragment_video_include_prompt;
	private GridView docFragment_video_gridView_video;

	private List<DoctorMedia> attachmentVideos;

	private DoctorVideoAdapter videoAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View tabVideo = inflater.inflate(R.layout.fragment_doctor_video, container,
				false);

		float displayWidth = getActivity().getWindowManager()
				.getDefaultDisplay().getWidth();
		float displayHeight = getActivity().getWindowManager()
				.getDefaultDisplay().getHeight();

		docFragment_video_include_prompt = tabVideo
				.findViewById(R.id.docFragment_video_include_prompt);

		docFragment_video_gridView_video = (GridView) tabVideo
				.findViewById(R.id.docFragment_video_gridView_video);

		// Padding is scaled from a 720x1280 design using the display size in pixels; on a
		// 1080x1920 screen the sides get 15 px, the top 30 px and the bottom 15 px.
		docFragment_video_gridView_video.setPadding(
				(int) (displayWidth / 720 * 10),
				(int) (displayHeight / 1280 * 20),
				(int) (displayWidth / 720 * 10),
				(int) (displayHeight / 1280 * 10));

		attachmentVideos = new ArrayList<DoctorMedia>();

		videoAdapter = new DoctorVideoAdapter(getActivity(), attachmentVideos);
		docFragment_video_gridView_video.setAdapter(videoAdapter);

		docFragment_video_gridView_video
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// position indexes attachmentVideos directly because the adapter is built
						// on that same list.
						DoctorMedia attachment = attachmentVideos.get(position);
						sendVideoPlayCount(attachment.getId());
						// The count is raised locally at once instead of waiting for the server,
						// whose response is ignored, and the grid is redrawn to show the new
						// number.
						attachment.setClicks(attachment.getClicks()+1);
						videoAdapter.notifyDataSetChanged();
						String url = attachment.getUrl();

						Intent intent = new Intent(Intent.ACTION_VIEW);

						intent.setDataAndType(Uri.parse(url), "video/*");
						 startActivity(intent);
					}
				});
		setData();
		return tabVideo;
	}

	/**
	 * Does nothing before onCreateView, which then calls it. The prompt view is shown exactly when
	 * the host's list is empty.
	 */
	public void setData() {
		if (videoAdapter == null) {
			return;
		}
		// Refilling in place keeps the adapter pointing at the same list object it was built with.
		attachmentVideos.clear();
		attachmentVideos.addAll(((DoctorInfoActivity) getActivity())
				.getAttachmentVideos());
		videoAdapter.notifyDataSetChanged();
		if (attachmentVideos.size() == 0) {
			docFragment_video_include_prompt.setVisibility(View.VISIBLE);
		} else {
			docFragment_video_include_prompt.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts the media id to ApiUrl.MAIN_CLICK through the host, which must be a
	 * BaseFragmentActivity; the empty resData means success and failure alike are ignored.
	 */
	public void sendVideoPlayCount(String id){
	    Map<String, String> params = new HashMap<>();
        params.put("id",id);
        ((BaseFragmentActivity) this.getActivity()).appReqToPost(
                ApiUrl.MAIN_CLICK,
                params, new ReqListener() {

                    @Override
                    protected void resData(int startCode, String res,
                            VolleyError err) {
                    }
                });
	}
}
