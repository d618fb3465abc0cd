/*
 * Shows one page of a multi-page display, choosing its picture, cloud layer and skip button from a
 * page index and a type read from the fragment arguments. The arguments are read in onAttach, so
 * they must be set before the fragment is attached. The views are configured once the layout
 * exists, in onViewCreated. The skip button hands control to the hosting DisplayActivity.
 */
package com.obvara.kechengbiao.yimilan.start.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.start.activity.DisplayActivity;

public class DisplayFragment extends Fragment {
    int position;
    int type;
    TextView skip;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws if no arguments were set. Missing keys default to 0, which selects page 0 and a
        // type other than 1.
        position = getArguments().getInt("mPosition");
        type = getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView textView = (ImageView) getView().findViewById(R.id.m_img);
        View could = getView().findViewById(R.id.m_could);
        ImageView couldImg = (ImageView)getView().findViewById(R.id.img_could);
        skip  = (TextView)getView().findViewById(R.id.skip);
        skip.setVisibility(View.GONE);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be a DisplayActivity.
                DisplayActivity activity = (DisplayActivity) getActivity();
                activity.showNextActivity();
            }
        });

        // Sets the default cloud state: shown for type 1 and hidden otherwise. The position
        // branches below may turn it back on.
        if (type == 1) {

            couldImg.setImageResource(R.drawable.h_shanping_cloud);
            could.setVisibility(View.VISIBLE);
        } else {
            couldImg.setImageResource(R.drawable.yindaoye2_cloud);
            could.setVisibility(View.GONE);
        }

        // Positions other than 0, 1 and 2 keep the layout's default picture and a hidden skip
        // button. For example, type 2 at position 1 first hides the cloud, then shows it with the
        // yindaoye2_cloud image, along with picture yindaoye2_picture_t and a visible skip button
        // using shape_teacher_skip.
        if (position == 0) {
            if (type == 1) {
                textView.setImageResource(R.drawable.yindaoye1_picture);
                skip.setBackgroundResource(R.drawable.shape_student_skip);
            } else {
                textView.setImageResource(R.drawable.yindaoye1_picture_t);
                skip.setBackgroundResource(R.drawable.shape_teacher_skip);
            }
            skip.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            if (type == 1) {
                skip.setBackgroundResource(R.drawable.shape_student_skip);
                textView.setImageResource(R.drawable.yindaoye2_picture);
            } else {
                skip.setBackgroundResource(R.drawable.shape_teacher_skip);
                textView.setImageResource(R.drawable.yindaoye2_picture_t);
                could.setVisibility(View.VISIBLE);
            }
            skip.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            // The last page hides skip. For types other than 1 it also shows m_could_l alongside
            // the cloud.
            skip.setVisibility(View.GONE);
            if (type == 1) {
                textView.setImageResource(R.drawable.yindaoye3_picture);
            } else {
                textView.setImageResource(R.drawable.yindaoye3_picture_t);
                getView().findViewById(R.id.m_could_l).setVisibility(View.VISIBLE);
                could.setVisibility(View.VISIBLE);
            }
        }

    }

}
