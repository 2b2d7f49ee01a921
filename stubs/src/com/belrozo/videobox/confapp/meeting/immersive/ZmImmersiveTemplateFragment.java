// Stand-in for the meeting engine's immersive template page (native, not available): one page of
// the immersive scene, a video view whose life the meeting module's fragment proxy drives.
package com.belrozo.videobox.confapp.meeting.immersive;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import us.zoom.videomeetings.R;

public class ZmImmersiveTemplateFragment extends Fragment {
    private final ZmImmersiveFragmentProxy proxy = new ZmImmersiveFragmentProxy("ZmImmersiveTemplateFragment");

    public static ZmImmersiveTemplateFragment newInstance(int templateIndex) {
        ZmImmersiveTemplateFragment fragment = new ZmImmersiveTemplateFragment();
        fragment.setArguments(ZmImmersiveFragmentProxy.createArgs(templateIndex));
        return fragment;
    }

    /** The host changed the scene's templates: the page shows its template's canvas again. */
    public void onSceneUpdated() { proxy.updateImmersiveMode(this); }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        proxy.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxy.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        proxy.onCreateView();
        ZmImmersiveVideoView videoView = new ZmImmersiveVideoView(inflater.getContext());
        videoView.setId(R.id.videoView);
        return videoView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        proxy.initView(view);
        proxy.onViewCreated(view, savedInstanceState);
        proxy.onActivityCreated(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        proxy.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        proxy.onResume(this);
    }

    @Override
    public void onPause() {
        proxy.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        proxy.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        proxy.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        proxy.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        proxy.onDetach();
        super.onDetach();
    }
}
