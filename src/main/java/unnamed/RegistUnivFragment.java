/*
 * onCreateView binds a ListView to univNames and calls reloadData. reloadData fetches the list and
 * refills two parallel lists: univList holds each university's JSON and univNames holds the name
 * shown for it. A click index reaches selectUniv, which reads the JSON at that index, writes every
 * setting into ServerConfig, speaks the name and opens student registration. Any failure is both
 * spoken and shown as a toast through speakAndToast.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * University registration: lists the universities from the address in univ_list_url. Choosing one
 * stores its settings in ServerConfig and moves on to student registration.
 */
public class RegistUnivFragment extends BaseFragment {

    public ListView univListView;
    public ArrayAdapter<String> univAdapter;

    /**
     * univList and univNames are parallel: index i in each is the same university. They must be
     * cleared and filled together, or a click would pick the wrong entry.
     */
    public final ArrayList<JSONObject> univList = new ArrayList<>();
    public final ArrayList<String> univNames = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.regist_univ_fragment, container, false);

        univListView = (ListView) v.findViewById(R.id.regist_univ_list_lv);
        // The adapter reads univNames directly, so changing that list and calling
        // notifyDataSetChanged updates the view.
        univAdapter = new ArrayAdapter<>(getContext(), R.layout.regist_univ_row, R.id.regist_univ_row_name_tv, univNames);
        univListView.setAdapter(univAdapter);
        univListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectUniv(position);
            }
        });

        reloadData();

        return v;
    }

    public void reloadData() {
        // The list address comes from a string resource rather than ServerConfig, because no
        // university has been chosen yet.
        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.univ_list_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Any result other than 1, including a missing one read as 0, reports
                            // an error and leaves the current list as it was.
                            if (obj.optInt("result") != 1) {
                                String value = obj.optString("value");
                                // An empty value shows the no_data text; any other value is mapped
                                // to a message by AttendanceUtils.getApiErrorMessage.
                                speakAndToast(TextUtils.isEmpty(value) ? getString(R.string.no_data) : AttendanceUtils.getApiErrorMessage(value, getContext()));
                                return;
                            }

                            // getJSONArray throws if value is not an array, and the catch below
                            // reports that as a network error before either list is touched.
                            JSONArray array = obj.getJSONArray("value");
                            // The language is checked once per response. The code "ko" in any case
                            // picks univ_nm, and every other code picks univ_nm_en.
                            boolean korean = AttendanceUtils.getLanguageCode(getContext()).equalsIgnoreCase("ko");
                            // Cleared only after a successful result and a valid array, so a
                            // failed reload keeps the old entries.
                            univList.clear();
                            univNames.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject univ = array.getJSONObject(i);
                                univList.add(univ);
                                univNames.add(univ.optString(korean ? "univ_nm" : "univ_nm_en"));
                            }
                            univAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            speakAndToast(getString(R.string.network_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        speakAndToast(getString(R.string.network_error));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("locale", AttendanceUtils.getLanguageCode(getContext()));
                return params;
            }
        };

        // Tagged with the inherited requestTag, so cancelling the queue by that tag also drops
        // this request.
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    public void selectUniv(int position) {
        JSONObject univ = univList.get(position);
        ServerConfig serverConfig = ServerConfig.getInstance(getContext());
        // Cleared first, so no setting from an earlier university survives. optString returns ""
        // for a missing key, so an absent field is stored as empty.
        serverConfig.clear();
        serverConfig.setSchoolCode(univ.optString("univ_cd"));
        serverConfig.setSchoolName(univ.optString("univ_nm"));
        serverConfig.setSchoolNameEn(univ.optString("univ_nm_en"));
        // server_url becomes the base address for later requests, such as the article write in
        // QnaBoardWriteFragment.
        serverConfig.setServerUrl(univ.optString("server_url"));
        serverConfig.setHomepageUrl(univ.optString("homepage_url"));
        serverConfig.setContactUrl(univ.optString("kakao_url"));
        serverConfig.setKakaoLinkFlag(univ.optString("kakao_yn"));
        serverConfig.setContactNumber(univ.optString("contact_number"));
        serverConfig.setNfcYn(univ.optString("nfc_yn"));
        serverConfig.setBeaconYn(univ.optString("beacon_yn"));
        serverConfig.setGpsYn(univ.optString("gps_yn"));
        serverConfig.setFidoYn(univ.optString("fido_yn"));
        serverConfig.setShowAuthCodeYn(univ.optString("auth_code_yn"));
        serverConfig.setCarrierBlockYn(univ.optString("carrier_block_yn"));
        serverConfig.setNotAllowedMessageArg(univ.optString("not_allowed_msg"));
        serverConfig.setNotice(univ.optString("notice"));

        speak(univNames.get(position));

        // Registration is started before this activity finishes, so Back does not return to the
        // university list.
        launchIntent(new Intent(getContext(), RegistStudActivity.class));
        getActivity().finish();
    }

    private void speakAndToast(String message) {
        speak(message);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
