/*
 * Shows the signed-in user's family members once the app reports a bound state, then fills in each
 * member's name and picture from separate requests. initData asks HealthService for the member
 * list and builds a FamilyMember per entry. It then starts one getGrjbxx request and one
 * getPicture request per member. The two listener classes write their results into those same
 * objects and refresh the adapter. familyMembers is shared by the adapter, the listeners and
 * onItemClick, and initData replaces it on every reload.
 */
package com.obmevo.palmhealth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obmevo.palmhealth.App;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.activity.FamilyMemberActivity;
import com.obmevo.palmhealth.bean.FamilyMember;
import com.obmevo.palmhealth.bean.MembersItem;
import com.obmevo.palmhealth.util.DataLoader;
import com.obmevo.palmhealth.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyHealthFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String INTENT_MEMBERS_ITEM = "members item";

    private ListView lvList;

    private App.OnVerifyListener onVerifyListener;

    private List<FamilyMember> familyMembers;
    private Adapter adapter;

    /**
     * Counts getGrjbxx responses received for the current batch; initData resets it to zero before
     * issuing any name request.
     */
    private int count;

    /**
     * The member goes into the list the adapter reads directly, so its row appears at the next
     * notifyDataSetChanged, which the listeners below trigger; familyMembers must already exist,
     * which needs a bound initData run first.
     */
    public void addMember(MembersItem membersItem) {
        FamilyMember familyMember = new FamilyMember();
        familyMember.label = membersItem.label;
        familyMember.detail = membersItem.detail;
        familyMember.idcard = membersItem.idcard;
        this.familyMembers.add(familyMember);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("label", familyMember.label);
        params.put("detail", familyMember.detail);
        params.put("idcard", familyMember.idcard);
        // refresh is "0" here, whereas initData sends "1" for the same request.
        params.put("refresh", "0");
        new DataLoader(this).setService("RouteService").setMethod("getGrjbxx").setParams(params).setOnSuccessListener(new GetGrjbxxListener(familyMember)).load();

        Map<String, Object> params1 = new HashMap<String, Object>();
        params1.put("type", "zpxx");
        params1.put("label", familyMember.label);
        params1.put("detail", familyMember.detail);
        params1.put("idcard", familyMember.idcard);
        new DataLoader(this).setService("RouteService").setMethod("getPicture").setParams(params1).setOnSuccessListener(new GetPictureListener(familyMember)).load();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_family_health;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);

        this.lvList = (ListView) v.findViewById(R.id.family_health_list);
        View vHeader = inflate(R.layout.family_health_header);
        // The header occupies list position 0, which is why onItemClick subtracts one to reach a
        // member.
        this.lvList.addHeaderView(vHeader);

        // Blank spacer footer, one pixel wide and dp10 tall; ListView children need
        // AbsListView.LayoutParams rather than plain ViewGroup ones.
        View vFooter = new View(getActivity());
        vFooter.setLayoutParams(new AbsListView.LayoutParams(1, getResources().getDimensionPixelSize(R.dimen.dp10)));
        lvList.addFooterView(vFooter);

        lvList.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Reloads the whole list each time the app finishes verification and reports a bound
        // state.
        this.onVerifyListener = new App.OnVerifyListener() {
            @Override
            public void onVerifyEnd() {
                if (getApp().isBind()) {
                    initData();
                }
            }
        };
        getApp().addOnVerifyListener(this.onVerifyListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the same instance registered in onAttach, so App stops calling initData on a
        // fragment that is no longer attached.
        getApp().removeOnVerifyListener(this.onVerifyListener);
    }

    @Override
    protected void initData() {
        // Without a binding nothing is loaded, and familyMembers keeps its previous value, which
        // is null on a first run.
        if (!getApp().isBind()) {
            return;
        }

        // A fresh list per load; listeners created for an earlier list see the mismatch and skip
        // the count.
        this.familyMembers = new ArrayList<FamilyMember>();
        this.adapter = new Adapter();
        lvList.setAdapter(adapter);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("udid", getApp().getUdid());
        new DataLoader(this).setService("HealthService").setMethod("getMembers").setParams(params).setOnLogicSuccessListener(new DataLoader.OnLogicSuccessListener() {
            @Override
            public void onLogicSuccess(DataLoader dataLoader, String msg) {
                try {
                    JSONArray jsonArray = new JSONArray(msg);
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MembersItem membersItem = gson.fromJson(jsonArray.getJSONObject(i).toString(), MembersItem.class);

                        FamilyMember familyMember = new FamilyMember();
                        familyMember.label = membersItem.label;
                        familyMember.detail = membersItem.detail;
                        familyMember.idcard = membersItem.idcard;

                        // The member whose idcard equals the app's own goes to the front so the
                        // adapter's row 0 label applies to it; the others keep response order.
                        if (familyMember.idcard.equals(getApp().getIdcard())) {
                            familyMembers.add(0, familyMember);
                        } else {
                            familyMembers.add(familyMember);
                        }
                    }

                    // Reset before the name requests go out, because GetGrjbxxListener compares it
                    // with the list size to decide when to refresh.
                    count = 0;
                    for (FamilyMember familyMember : familyMembers) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("label", familyMember.label);
                        params.put("detail", familyMember.detail);
                        params.put("idcard", familyMember.idcard);
                        params.put("refresh", "1");
                        new DataLoader(FamilyHealthFragment.this).setService("RouteService").setMethod("getGrjbxx").setParams(params).setOnSuccessListener(new GetGrjbxxListener(familyMember)).load();
                    }

                    for (FamilyMember familyMember : familyMembers) {
                        Map<String, Object> params1 = new HashMap<String, Object>();
                        params1.put("type", "zpxx");
                        params1.put("label", familyMember.label);
                        params1.put("detail", familyMember.detail);
                        params1.put("idcard", familyMember.idcard);
                        new DataLoader(FamilyHealthFragment.this).setService("RouteService").setMethod("getPicture").setParams(params1)
                                .setOnSuccessListener(new GetPictureListener(familyMember)).load();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).load();
    }

    @Override
    protected boolean isNeedLogin() {
        return true;
    }

    @Override
    protected boolean isNeedBind() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and position size+1 the footer; e.g. with three members,
        // positions 1 to 3 map to indices 0 to 2.
        if (position != 0 && position <= this.familyMembers.size()) {
            Intent intent = new Intent(getActivity(), FamilyMemberActivity.class);
            intent.putExtra("family member", this.familyMembers.get(position - 1));
            startActivity(intent);
        }
    }

    private class GetGrjbxxListener implements DataLoader.OnSuccessListener {
        private FamilyMember familyMember;
        /**
         * Captures whichever list was current when this listener was created, since field
         * initializers run at construction.
         */
        private final List<FamilyMember> batch = familyMembers;

        public GetGrjbxxListener(FamilyMember familyMember) {
            this.familyMember = familyMember;
        }

        @Override
        public void onSuccess(DataLoader dataLoader, String result) {
            try {
                JSONObject jsonObject = new JSONObject(result).getJSONObject("daGrxx");
                // The name is written even for a stale batch; only the counting and refresh are
                // skipped.
                familyMember.name = jsonObject.optString("xm");
                if (batch != familyMembers) {
                    return;
                }
                count++;
                // Refreshes once, when the last name of the batch arrives; e.g. with four members
                // the fourth response triggers it. If a response lacks daGrxx, getJSONObject
                // throws before count++, so this refresh never fires for that batch.
                if (count == familyMembers.size()) {
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class GetPictureListener implements DataLoader.OnSuccessListener {
        private FamilyMember familyMember;

        public GetPictureListener(FamilyMember familyMember) {
            this.familyMember = familyMember;
        }

        @Override
        public void onSuccess(DataLoader dataLoader, String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // Only code 0 stores the picture, and each stored picture refreshes the list on
                // its own, unlike names.
                if (code == 0) {
                    familyMember.head = jsonObject.getString("result");
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class Adapter extends BaseAdapter<View, FamilyMember> {
        @Override
        public List<FamilyMember> getItems() {
            // Returns the live field, so the list replaced in initData and appends from addMember
            // show up at the next notifyDataSetChanged.
            return familyMembers;
        }

        @Override
        protected View getLayout() {
            return inflate(R.layout.family_health_item);
        }

        @Override
        protected void initView(int position, View v, ViewGroup parent, FamilyMember item) {
            ImageView ivHead = (ImageView) v.findViewById(R.id.family_health_item_head);
            TextView tvName = (TextView) v.findViewById(R.id.family_health_item_name);

            // head holds Base64 image data from getPicture; when it is null the ImageView is left
            // as it was.
            if (item.head != null) {
                byte[] data = Base64.decode(item.head, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                ivHead.setImageBitmap(bitmap);
            }

            // Row 0 shows the fixed self label instead of the fetched name, matching initData
            // putting the user's own record first.
            if (position == 0) {
                tvName.setTextColor(0xff04a8b2);
                tvName.setText("我");
            } else {
                tvName.setTextColor(0xff000000);
                tvName.setText(item.name);
            }
        }
    }
}
