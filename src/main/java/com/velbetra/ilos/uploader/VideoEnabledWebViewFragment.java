/*
 * Fragment whose view is the videoenabled_webview_fragment layout, inflated in onCreateView and
 * kept in a field.
 */
package com.velbetra.ilos.uploader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class VideoEnabledWebViewFragment extends Fragment {

    private View webViewView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // false leaves attaching to the fragment manager, which adds the returned view to the
      // container itself.
      webViewView=inflater.inflate(R.layout.videoenabled_webview_fragment, container, false);

      return webViewView;
    }

}
