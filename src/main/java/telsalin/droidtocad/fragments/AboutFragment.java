/*
 * Shows an About dialog fragment whose scrolling text joins the app's licence string with the Play
 * Services open-source licence notices, and whose feedback button opens an issue tracker page in a
 * viewing app. Each view creation and each feedback tap is reported as a Flurry event, and each
 * resume sets the action bar title.
 */
package telsalin.droidtocad.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GooglePlayServicesUtil;

import telsalin.droidtocad.R;

public class AboutFragment extends DialogFragment {

	/**
	 * Stores num under the "num" argument key, so the framework keeps the value when it re-creates
	 * the fragment.
	 */
	public static AboutFragment newInstance(int num) {
		AboutFragment f = new AboutFragment();
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		FlurryAgent.onEvent("About Event");
		
		View v = inflater.inflate(R.layout.about_layout, container, false);
		
		TextView licence = (TextView) v.findViewById(R.id.aboutTextView);			
		// The app licences come first, then a newline, then the Play Services notices; the
		// movement method set below lets the TextView scroll this long text by itself.
		licence.setText(this.getActivity().getResources().getString(R.string.licences)+"\n"+GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this.getActivity()));
		licence.setMovementMethod(new ScrollingMovementMethod());
		
		Button feedBackbutton = (Button) v.findViewById(R.id.feedBackButton);
		feedBackbutton.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				FlurryAgent.onEvent("Raise BitBucket Issue Event");
				createIssueOnBitBucketViaIntent();	
            }
		});
		return v;
	}

	@Override
	public void onResume() {
		this.getActivity().getActionBar().setTitle("About");
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	//Allows users to raise bitbucket issues
	private void createIssueOnBitBucketViaIntent(){
		String url = "https://tracker.example/project/issues";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		i.setData(Uri.parse(url));
		// Started from the host activity, so the fragment must still be attached when the button
		// is tapped.
		getActivity().startActivity(i);
	}
}
