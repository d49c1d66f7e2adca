/*
 * Builds a screen for reporting advertising material for one store, identified by the "id" and
 * "dealerId" extras of the launching intent. It first fetches the store's name, address and last
 * report time, then fills a list of tag rows picked on AssessTagStoreActivity, where each row's
 * material, species, remark and price-card answer are edited in place. tagList is the shared
 * state: the picker result replaces it, MyTextWatcher and the radio listener write into its
 * elements, the delete dialog removes from it, and submit turns it into one JSON string. A
 * successful submit posts a RefreshDataEvent, opens MaterielHistory and closes this screen, while
 * the back key must first pass a confirmation dialog.
 */
package com.dalviren.you.ui.materiel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.volleylib.Request;
import com.google.volleylib.Response;
import com.google.volleylib.VolleyError;
import com.google.volleylib.toolbox.StringRequest;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;
import com.dalviren.you.constants.HttpHelper;
import com.dalviren.you.event.RefreshDataEvent;
import com.dalviren.you.model.BaseResponseData;
import com.dalviren.you.model.CheckTagByMaterial;
import com.dalviren.you.model.DealerInfo;
import com.dalviren.you.util.JsonUtil;
import com.dalviren.you.util.ParseDataHandler;
import com.dalviren.you.util.Utils;
import com.dalviren.you.widget.ConfirmCancelDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportMaterielActivity extends BaseActivity
{
    /**
     * Pairs the picker launch with its result; onActivityResult ignores any other request code.
     */
    private static final int SELECT_TAG_REQUEST_CODE = 17;
    private String storeId;
    /**
     * Sent with both requests; stays "" unless the intent carries a non-empty value.
     */
    private String dealerId = "";//经销商id
    private TextView add_assess_tag;
    private View vTerminatorInfoView;
    private TextView vStoreName;
    private TextView vStoreAddress;
    private TextView vLastVisitInfo;
    private ListView vListView;
    private Button vSubmitButton;


    /**
     * Stays null until the first picker result, so the list shows no rows and has no adapter
     * before then.
     */
    private TagListAdapter tagListAdapter;
    /**
     * Starts as an empty ArrayList, so submitting before picking sends an empty "data" array;
     * later it is replaced by the picker's list, not merged with it.
     */
    private List<CheckTagByMaterial> tagList = new ArrayList<CheckTagByMaterial>();
    private ConfirmCancelDialog mDeleteConfirmDialog;
    private ConfirmCancelDialog mConfirmExitDialog;
    /**
     * These three values pick which CheckTagByMaterial setter a MyTextWatcher writes the edited
     * text into.
     */
    private static final int TAG_MET_TYPE = 1;
    private static final int TAG_COUNT_TYPE = 2;
    private static final int TAG_REMARK_TYPE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_materiel_activity);
        initToolBar(R.string.report_materiel, 0, R.color.white);
        // initView must run before setListener, because the listeners attach to views that
        // initView looks up.
        initView();
        setListener();
    }

    @Override
    protected void initView()
    {
        /** 接收上个页面传进来的键值对*/
        storeId = getIntent().getStringExtra("id");
        if (!getIntent().getStringExtra("dealerId").equals(""))
        {
            /** 传入的dealerId为空时保持默认值空字符串 */
            dealerId = getIntent().getStringExtra("dealerId");
        }


        vTerminatorInfoView = findViewById(R.id.layout_terminator_info);
        vStoreName = (TextView) findViewById(R.id.tv_store_name);
        vStoreAddress = (TextView) findViewById(R.id.tv_store_address);
        vLastVisitInfo = (TextView) findViewById(R.id.lastest_visit_time);
        vListView = (ListView) findViewById(R.id.listView);
        add_assess_tag = (TextView) findViewById(R.id.add_assess_tag);
        vSubmitButton = (Button) findViewById(R.id.submit_button);
        // The store-info request starts only after the TextViews are bound, so setDataToView
        // always has its targets.
        getMaterialLastReportTimeRequest();
    }

    @Override
    protected void setListener()
    {
        // 提交
        vSubmitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                commitMaterialUploadRequest();
            }
        });

        add_assess_tag.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker gets the store id and the form's rows under "tag_list". Its result
                // comes back under "tag_list" with SELECT_TAG_REQUEST_CODE.
                Intent intent = new Intent(mContext, AssessTagStoreActivity.class);
                intent.putExtra("storeId", storeId);
                // The cast holds because tagList is always an ArrayList, both the initial one and
                // the one returned by getParcelableArrayListExtra.
                intent.putParcelableArrayListExtra("tag_list", (ArrayList<CheckTagByMaterial>) tagList);
                startActivityForResult(intent, SELECT_TAG_REQUEST_CODE);
            }
        });
    }


    /** 获取门店信息及上次上报时间*/
    private void getMaterialLastReportTimeRequest()
    {
        String url = HttpHelper.HTTP_URL + "/inter/advertiseMaterialInter/getLastAdvertiseMaterialReport";
        Map<String, String> map = new ArrayMap<>();
        map.put("storeId", storeId);
        map.put("dealerId", dealerId);
        // The store and dealer ids go as form parameters.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                System.out.println("res:" + response);
                // executeParseData turns the raw text into a BaseResponseData, and its return
                // value is what onResult receives once start() runs the handler.
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<BaseResponseData>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>()
                {
                    @Override
                    public BaseResponseData executeParseData(String data)
                    {
                        BaseResponseData result = JsonUtil.toObject(data,BaseResponseData.class);
                        // A DealerInfo is attached only on a success code; any other code goes on
                        // unchanged to onResult and from there to handlerException.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode()))
                        {
                           DealerInfo info = JsonUtil.parseLastTime(data);
                            result.setResponseObject(info);
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t)
                    {
                        // Repeats the success check of the parse step, so the cast on the next
                        // line only runs when parseLastTime's DealerInfo was attached.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())){
                            DealerInfo info= (DealerInfo) t.getResponseObject();
                            setDataToView(info);

                        }else {
                            handlerException(t);
                        }

                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network failure only the error is shown; the store fields keep whatever
                // they held before.
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext, mainApplication.getCookie()));
        request.setParams(Utils.getParams(map));
        // Tagging with TAG groups this activity's requests in the shared queue so they can be
        // handled together by tag.
        request.setTag(TAG);
        queue.add(request);
    }
    /** 显示门店名称、地址和上次上报时间*/
    private void setDataToView(DealerInfo info)
    {
        vStoreName.setText(info.getStoreName());
        vStoreAddress.setText(info.getStoreAddress());
        // The third field shows getAfterLastDate as the server's parsed value, with no formatting
        // here.
        vLastVisitInfo.setText(info.getAfterLastDate());
    }

    /** 提交请求*/
    private void commitMaterialUploadRequest()
    {

        // Each outcome path, onResult and onErrorResponse, dismisses this dialog, so it never
        // stays up after a reply.
        showProgressDialog(R.string.wait_moment);
        Map<String, String> params = new ArrayMap<>();
        // The whole body is one form field, "requestData", holding JSON text, e.g.
        // {"dealerId":"","storeId":"…","data":[{"tagId":…,"reportMaterial":"3","reportSpecies":"2","isPriceCard":"1","intro":""}]}.
        JSONObject paramsJSON = new JSONObject();
        try
        {
            paramsJSON.put("dealerId", dealerId);
            paramsJSON.put("storeId", storeId);
            JSONArray dataArray = new JSONArray();
            // Each row of tagList becomes one object in "data", in list order; deleted rows are
            // absent because they were removed from tagList itself.
            for (CheckTagByMaterial tag : tagList)
            {
                JSONObject dataJSON = new JSONObject();
                dataJSON.put("tagId", tag.getTagId());//标签id
                dataJSON.put("reportMaterial", tag.getReportMaterial());//更新物料
                dataJSON.put("reportSpecies", tag.getReportSpecies());//更新种类
                // Holds "1" or "0" once the user taps a radio button; otherwise it keeps whatever
                // value the picker returned for the tag.
                dataJSON.put("isPriceCard", tag.getIsPriceCard());//是否有价格卡
                dataJSON.put("intro", tag.getIntro());//备注
                dataArray.put(dataJSON);
            }
            paramsJSON.put("data", dataArray);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        System.out.println("params:" + paramsJSON.toString());
        params.put("requestData", paramsJSON.toString());
        String url = HttpHelper.HTTP_URL + "/inter/advertiseMaterialInter/addAdvertiseMaterialReport";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                ParseDataHandler<BaseResponseData> parseDataHandler = new ParseDataHandler<>(mHandler, response);
                parseDataHandler.setParseDataCallBack(new ParseDataHandler.ParseDataCallBack<BaseResponseData>()
                {
                    @Override
                    public BaseResponseData executeParseData(String data)
                    {
                        BaseResponseData result = JsonUtil.toObject(data,BaseResponseData.class);
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(result.getCode()))
                        {
                            System.out.println("------------ok-----------");
                        }
                        return result;
                    }

                    @Override
                    public void onResult(BaseResponseData t)
                    {
                        dimissProgressDialog();
                        // Only a success code leads on; any other code keeps the form open with
                        // its edits and goes to handlerException.
                        if (HttpHelper.HttpStatus.SUCCESS_CODE.equals(t.getCode())){
                            showToast(R.string.commit_success);
                            // 通知刷新物料数据
                            RefreshDataEvent event = new RefreshDataEvent();
                            // Subscribers tell this refresh apart from others by this type string,
                            // so it must match what they compare against.
                            event.refreshType = "material_refresh_data_type";
                            EventBus.getDefault().post(event);
                            // 跳转到物料历史页面
                            Intent intent = new Intent(mContext, MaterielHistory.class);
                            startActivity(intent);
                            // Finishing here removes the form from the back stack, so leaving
                            // MaterielHistory does not return to an already submitted report.
                            finish();
                        }else {
                            handlerException(t);
                        }

                    }
                });
                parseDataHandler.start();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dimissProgressDialog();
                showNetErrorInfo();
            }
        });
        request.setHttpHeader(Utils.getHttpHeader(mContext,mainApplication.getCookie()));
        request.setParams(params);
        request.setTag(TAG);
        queue.add(request);
    }


    /**
     * A dialog already showing is dismissed before a new one is built, so at most one exit dialog
     * is on screen.
     */
    private void showExitConfirmDialog()
    {
        if (mConfirmExitDialog != null)
        {
            mConfirmExitDialog.dismiss();
        }

        mConfirmExitDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener()
        {
            @Override
            public void onCancel()
            {
                if (mConfirmExitDialog != null)
                {
                    mConfirmExitDialog.dismiss();
                }
            }

            @Override
            public void onConfirm()
            {
                if (mConfirmExitDialog != null)
                {
                    mConfirmExitDialog.dismiss();
                }
                // Only the confirm button leaves the screen; cancel just closes the dialog and
                // keeps every edit.
                goBack();
            }

            @Override
            public void onSingle()
            {

            }
        }, R.style.dialog);
        mConfirmExitDialog.setMessage(R.string.confirm_exit_edit_pager);
        mConfirmExitDialog.setCancelTextColorDark();
        mConfirmExitDialog.setConfirmTextColorDark();
        mConfirmExitDialog.show();
    }


    @Override
    public void onBackPressed()
    {
        // The back key never leaves directly; it always goes through the exit confirmation.
        showExitConfirmDialog();
    }

    /**
     * Renders one editable row per CheckTagByMaterial and writes user input back into those same
     * objects, which submit later reads.
     */
    private class TagListAdapter extends BaseAdapter
    {
        private List<CheckTagByMaterial> list;

        private TagListAdapter(List<CheckTagByMaterial> list)
        {
            this.list = list;

        }

        /**
         * Swaps the list reference before refreshing; without this, after onActivityResult assigns
         * a new object to tagList the adapter would keep drawing the old list.
         */
        private void notifyDataSetChanged(List<CheckTagByMaterial> list)
        {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        private String is_price = "1";

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final VHolder holder;
            final CheckTagByMaterial tag = list.get(position);
            // Rows are recycled: a new view is inflated only when none is given, and its child
            // views are cached in a VHolder stored in the view's tag.
            if (convertView == null)
            {
                holder = new VHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_add_materiel, parent, false);
                holder.add_tv_tag = (TextView) convertView.findViewById(R.id.add_tv_tag);
                holder.et_gxwl = (EditText) convertView.findViewById(R.id.et_member);
                holder.et_zl = (EditText) convertView.findViewById(R.id.et_zl);
                holder.r_bt = (RadioGroup) convertView.findViewById(R.id.r_bt);
                holder.r_yes = (RadioButton) convertView.findViewById(R.id.r_yes);
                holder.r_no = (RadioButton) convertView.findViewById(R.id.r_no);
                holder.et_remark = (EditText) convertView.findViewById(R.id.et_remark);
                holder.vDeleteView = convertView.findViewById(R.id.image_delete);
                convertView.setTag(holder);
            } else
            {
                holder = (VHolder) convertView.getTag();
            }
            //显示标签
            holder.add_tv_tag.setText(tag.getTagName());
            // Reads the name back from the TextView into the tag, so the tag keeps the exact text
            // the row displays.
            tag.setTagName(holder.add_tv_tag.getText().toString());
            tag.setTagId(tag.getTagId());
            //标签的备注
            if (holder.et_remark.getTag() instanceof MyTextWatcher)
            {
                // A recycled row still carries the watcher bound to the position it showed before,
                // kept in the EditText's tag; removing it stops edits from reaching that old
                // position and stops watchers from piling up.
                holder.et_remark.removeTextChangedListener((MyTextWatcher) holder.et_remark.getTag());

            }
            // The field is filled before the new watcher is added, so loading stored text does not
            // trigger a write-back.
            holder.et_remark.setText(tag.getIntro());
            // The watcher is fixed to this position; e.g. typing in the remark of row 2 calls
            // setIntro on tagList.get(2).
            MyTextWatcher mTagReMarkEditTextWatcher = new MyTextWatcher(position, TAG_REMARK_TYPE, holder.et_remark);
            holder.et_remark.addTextChangedListener(mTagReMarkEditTextWatcher);
            holder.et_remark.setTag(mTagReMarkEditTextWatcher);

            //更新物料
            if (holder.et_gxwl.getTag() instanceof MyTextWatcher)
            {
                // Same remove, fill and attach pattern for the material field, whose view id is
                // et_member.
                holder.et_gxwl.removeTextChangedListener((MyTextWatcher) holder.et_gxwl.getTag());
            }
            holder.et_gxwl.setText(tag.getReportMaterial());
            MyTextWatcher mTagMemberEditTextWatcher = new MyTextWatcher(position, TAG_MET_TYPE, holder.et_gxwl);
            holder.et_gxwl.addTextChangedListener(mTagMemberEditTextWatcher);
            holder.et_gxwl.setTag(mTagMemberEditTextWatcher);
            //更新种类
            if (holder.et_zl.getTag() instanceof MyTextWatcher)
            {
                holder.et_zl.removeTextChangedListener((MyTextWatcher) holder.et_zl.getTag());
            }
            // Species text comes from getReportSpecies and flows back through a TAG_COUNT_TYPE
            // watcher.
            holder.et_zl.setText(tag.getReportSpecies());
            MyTextWatcher mTagZlEditTextWatcher = new MyTextWatcher(position, TAG_COUNT_TYPE, holder.et_zl);
            holder.et_zl.addTextChangedListener(mTagZlEditTextWatcher);
            holder.et_zl.setTag(mTagZlEditTextWatcher);

            // Rebound on every call so that, in a recycled view, delete always targets the tag
            // this row now shows.
            holder.vDeleteView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showDeleteProductConfirmDialog(tag);
                }
            });
            // This listener is set before the setChecked calls below, so those calls reach it as
            // well.
            holder.r_bt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
                {
                    View checkedview = group.findViewById(checkedId);
                    // The isPressed check separates a user tap from the code's setChecked calls,
                    // so only a tap changes isPriceCard.
                    if (checkedview != null && checkedview.isPressed())
                    {
                        if (R.id.r_no == checkedId)
                        {
                            tag.setIsPriceCard("0");
                        } else if (R.id.r_yes == checkedId)
                        {
                            tag.setIsPriceCard("1");
                        }
                    }
                }
            });
            // The row shows the tag's price-card choice; a tag not yet answered shows "no", the
            // layout's default.
            if ("1".equals(tag.getIsPriceCard()))
            {
                holder.r_yes.setChecked(true);
            } else
            {
                holder.r_no.setChecked(true);
            }
            return convertView;
        }

        /**
         * Caches a row's child views so a recycled row skips findViewById; et_gxwl holds material
         * and et_zl holds species.
         */
        class VHolder
        {
            TextView add_tv_tag;
            EditText et_gxwl;
            EditText et_zl;
            RadioGroup r_bt;
            RadioButton r_yes;
            RadioButton r_no;
            EditText et_remark;
            View vDeleteView;
        }

    }

    /**
     * Copies one row's field into tagList as the user types, with the row and field fixed when
     * getView binds it.
     */
    private class MyTextWatcher implements TextWatcher
    {
        private int position;
        private int dataType;
        private View vTargetView;

        private MyTextWatcher(int position, int dataType, View vTargetView)
        {
            this.position = position;
            this.dataType = dataType;
            this.vTargetView = vTargetView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Only a focused field writes back, so text set by the code in getView on an unfocused
            // field leaves the data alone.
            if (vTargetView.hasFocus())
            {
                // Looks the row up in the current tagList at edit time, by the position captured
                // when the row was bound.
                CheckTagByMaterial tag = tagList.get(position);
                switch (dataType)
                {

                    case TAG_MET_TYPE:
                        // Text is trimmed before it is stored, e.g. " 3 " is kept as "3".
                        tag.setReportMaterial(s.toString().trim());
                        break;
                    case TAG_COUNT_TYPE:
                        tag.setReportSpecies(s.toString().trim());
                        break;
                    case TAG_REMARK_TYPE:
                        if (s.toString().trim() == null)
                        {
                            tag.setIntro("");
                        } else
                        {
                            tag.setIntro(s.toString().trim());
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }


    /**
     * Follows the same single-dialog pattern as the exit dialog; the tag object is captured so
     * confirm removes that object, not a position.
     */
    private void showDeleteProductConfirmDialog(final CheckTagByMaterial tag)
    {
        if (mDeleteConfirmDialog != null)
        {
            mDeleteConfirmDialog.dismiss();
        }
        mDeleteConfirmDialog = new ConfirmCancelDialog(mContext, new ConfirmCancelDialog.IOnCancelConfirmListener()
        {
            @Override
            public void onCancel()
            {
                mDeleteConfirmDialog.dismiss();
            }

            @Override
            public void onConfirm()
            {
                mDeleteConfirmDialog.dismiss();
                // List.remove(Object) drops the first element that equals the tag, and the rows
                // after it move up one position.
                tagList.remove(tag);
                // Passing tagList again keeps the adapter on the same list it was just removed
                // from and redraws the rows.
                tagListAdapter.notifyDataSetChanged(tagList);
            }

            @Override
            public void onSingle()
            {

            }
        }, R.style.dialog);
        mDeleteConfirmDialog.setMessage(R.string.confirm_delete_this_tag);
        mDeleteConfirmDialog.setCancelTextColorDark();
        mDeleteConfirmDialog.setConfirmTextColorDark();
        mDeleteConfirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker leaves the current tag list as it is.
        if (resultCode == RESULT_OK)
        {
            // Any result other than RESULT_OK, such as a cancelled picker, leaves tagList
            // untouched.
            switch (requestCode)
            {
                case SELECT_TAG_REQUEST_CODE:
                    // The returned list replaces tagList outright; no rows are merged with the
                    // previous list.
                    tagList = data.getParcelableArrayListExtra("tag_list");
                    // The first result creates the adapter and attaches it; later results only
                    // hand it the new list.
                    if (tagListAdapter == null)
                    {
                        tagListAdapter = new TagListAdapter(tagList);
                        vListView.setAdapter(tagListAdapter);
                    } else
                    {
                        tagListAdapter.notifyDataSetChanged(tagList);
                    }
                    break;
                default:
                    break;

            }
        }
    }


}
