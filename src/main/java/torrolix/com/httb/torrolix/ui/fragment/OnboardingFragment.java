/*
 * Renders one onboarding page, choosing its icon, title, description and button label from the
 * integer "POSITION" argument. onCreateView only inflates the layout and looks up the four views;
 * onActivityCreated then reads the position and binds the resources. Positions 0 to 3 select the
 * four pages; any other value leaves the views as the layout inflated them.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.saistudio27.trackthebite.R;

public class OnboardingFragment extends Fragment {

    private Button bottomButton;
    private int position;
    private ImageView iconView;
    private TextView titleText;
    private TextView descriptionText;

    /**
     * With no arguments bundle, position keeps its default of 0; Bundle.getInt also returns 0 when
     * the key is absent, so both cases show the first page.
     */
    private void readPosition() {
        if (getArguments() != null) {
            position = getArguments().getInt("POSITION");
        }
    }

    /**
     * Each case sets all four views from one page's drawable and three strings; default changes
     * nothing.
     */
    private void bindScreen() {
        switch (position) {
            case 0:
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.blood_drop_icon));
                titleText.setText(getResources().getString(R.string.onboarding_screen_1_tag_one));
                descriptionText.setText(getResources().getString(R.string.onboarding_screen_1_tag_two));
                bottomButton.setText(getResources().getString(R.string.onboarding_screen_1_button_tag));
                break;

            case 1:
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.map_icon));
                titleText.setText(getResources().getString(R.string.onboarding_screen_2_tag_one));
                descriptionText.setText(getResources().getString(R.string.onboarding_screen_2_tag_two));
                bottomButton.setText(getResources().getString(R.string.onboarding_screen_2_button_tag));
                break;

            case 2:
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.medicalhelpline_icon));
                titleText.setText(getResources().getString(R.string.onboarding_screen_3_tag_one));
                descriptionText.setText(getResources().getString(R.string.onboarding_screen_3_tag_two));
                bottomButton.setText(getResources().getString(R.string.onboarding_screen_3_button_tag));
                break;

            case 3:
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.report_icon));
                titleText.setText(getResources().getString(R.string.onboarding_screen_4_tag_one));
                descriptionText.setText(getResources().getString(R.string.onboarding_screen_4_tag_two));
                bottomButton.setText(getResources().getString(R.string.onboarding_screen_4_button_tag));
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_onboading_screen, container, false);
        bottomButton = (Button) view.findViewById(R.id.btn_bottom);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        titleText = (TextView) view.findViewById(R.id.tv_text_one);
        descriptionText = (TextView) view.findViewById(R.id.tv_tv_text_two);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readPosition();
        bindScreen();
    }
}
