/*
 * Shows the contact email and phone number stored in the common status table and makes each row
 * start the matching app. Views are found in onCreateView; the values, the toolbar state and the
 * click listeners are set in onResume, so stored changes appear each time the fragment comes back.
 */
package com.melnorix.bsitaiwan.Activity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melnorix.bsitaiwan.Db.StatusProperty;
import com.melnorix.bsitaiwan.Global.C;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.R;

public class ContactFragment extends Fragment {

    private TableRow btnEmail = null;
    private TableRow btnPhone = null;
    private TextView tv_email = null;
    private TextView tv_phone = null;

    private String email = null;
    private String phone = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout parameters of the layout's root element are not
        // applied.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.contact, null);

        btnEmail = (TableRow) view.findViewById(R.id.btnEmail);
        btnPhone = (TableRow) view.findViewById(R.id.btnPhone);
        tv_email = (TextView) view.findViewById(R.id.email);
        tv_phone = (TextView) view.findViewById(R.id.phone);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        // Switches the host activity's toolbar to a back icon and tags it C.NAV.back; the
        // activity's layout must contain R.id.toolbar.
        toolbar.setNavigationIcon(R.drawable.btn_back) ;
        toolbar.setTag(C.NAV.back);

        // Read again on every resume; a missing value shows as empty text and makes its row do
        // nothing when tapped.
        email = StatusProperty.getProperty(StatusProperty.getDbCommon(), "email");
        phone = StatusProperty.getProperty(StatusProperty.getDbCommon(), "phone");

        tv_email.setText(email);
        tv_phone.setText(phone);

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!T.isNullOrEmpty(email)) {
                    // A mailto: URI with ACTION_SENDTO limits the chooser to email apps, with the
                    // address already filled in.
                    Uri uri = Uri.parse("mailto:" + email);
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(uri);
                    startActivity(Intent.createChooser(intent, "Send email"));
                }
            }
        });

        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!T.isNullOrEmpty(phone)){
                    Intent intent = new Intent();
                    // ACTION_DIAL opens the dialer with the number filled in, for example
                    // "tel:021234", without placing the call, so no call permission is needed.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            }
        });
    }
}
