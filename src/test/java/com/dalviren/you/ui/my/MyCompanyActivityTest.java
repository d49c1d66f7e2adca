/*
 * Tests the company screen reached from the home screen's "My" tab. One test has a salesman
 * without a dealer search for a company and apply to it; the other has a certified salesman unbind
 * his company. openMyCompany() navigates there through the Account helpers, companies() and name()
 * read the chooser's rows, and latestApply() finds the application the server stored. Each test
 * checks the screen first, then the records in server.data that the action changed.
 */
package com.dalviren.you.ui.my;

import static com.dalviren.you.ui.my.Account.confirm;
import static com.dalviren.you.ui.my.Account.myTab;
import static com.dalviren.you.ui.my.Account.newSalesman;
import static com.dalviren.you.ui.my.Account.open;
import static com.dalviren.you.ui.my.Account.rows;
import static com.dalviren.you.ui.my.Account.started;
import static com.dalviren.you.ui.my.PersonalDataActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.server.Data;
import com.dalviren.you.ui.login.LoginActivity;
import com.dalviren.you.ui.main.HomeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MyCompanyActivityTest extends AppTestCase {

    private static MyCompanyActivity openMyCompany(String phone) {
        HomeActivity home = myTab(phone);
        click(home.getWindow().getDecorView(), R.id.layout_my_company);
        // open asserts that the home screen's next started activity is MyCompanyActivity before it
        // builds it.
        return open(home, MyCompanyActivity.class);
    }

    /** The company rows the chooser shows. */
    private static List<View> companies(ChooseCompanyActivity choose) {
        List<View> companies = new ArrayList<>();
        for (View row : rows((ListView) choose.findViewById(R.id.listView))) {
            if (row.findViewById(R.id.tv_company_name) != null) {
                companies.add(row);
            }
        }
        return companies;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_company_name)).getText().toString();
    }

    private static Data.DealerApply latestApply(Data.Salesman salesman) {
        Data.DealerApply latest = null;
        for (Data.DealerApply apply : server.data.dealerApplies) {
            // Keeps the last matching entry rather than the first, so the latest application in
            // list order wins; the result is null when the salesman has none.
            latest = apply.salesmanId.equals(salesman.id) ? apply : latest;
        }
        return latest;
    }

    @Test
    public void aSalesmanWithoutACompanyFindsOneAndAppliesToIt() {
        String phone = "13911120041";
        // A salesman made without a dealer has no dealerId, so the screen starts on its no-company
        // layout.
        Data.Salesman salesman = newSalesman(server, phone, false);
        MyCompanyActivity company = openMyCompany(phone);
        idleUntil(() -> company.findViewById(R.id.layout_no_company).isShown());

        click(company.getWindow().getDecorView(), R.id.layout_add_new_company);
        ChooseCompanyActivity choose = open(company, ChooseCompanyActivity.class);
        // The chooser first lists both companies, and the search action then narrows them to the
        // one matching the typed text.
        idleUntil(() -> companies(choose).size() == 2);
        EditText search = choose.findViewById(R.id.et_search);
        search.setText("城西");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> companies(choose).size() == 1);
        View row = companies(choose).get(0);
        assertEquals("城西副食批发", name(row));
        assertEquals("钱丽", ((TextView) row.findViewById(R.id.tv_contact_name)).getText().toString());

        row.performClick();
        // Picking a row enables the submit text in the title bar.
        assertTrue(choose.findViewById(R.id.right_text).isEnabled());
        click(choose.getWindow().getDecorView(), R.id.right_text);
        // Submitting asks for confirmation first; the toast appears only after confirming, and the
        // chooser then finishes.
        assertEquals("已提交关联申请", toastAfter(() -> confirm()));
        assertTrue(choose.isFinishing());
        Data.DealerApply apply = latestApply(salesman);
        // The stored application names the chosen dealer and carries applyStatus "1".
        assertEquals("2", apply.dealerId);
        assertEquals("1", apply.applyStatus);

        // the company screen follows the application
        idleUntil(() -> company.findViewById(R.id.layout_have_company).isShown());
        assertEquals("城西副食批发", text(company, R.id.tv_company_name));
        assertEquals("待认证", text(company, R.id.tv_status));
        assertEquals(View.GONE, company.findViewById(R.id.layout_add_new_company).getVisibility());
    }

    @Test
    public void unbindingTheCertifiedCompanyLogsOut() {
        String phone = "13911120042";
        // A salesman made with a dealer is bound to dealer 1, so the screen loads that company's
        // name, status and phone.
        Data.Salesman salesman = newSalesman(server, phone, true);
        MyCompanyActivity company = openMyCompany(phone);
        idleUntil(() -> text(company, R.id.tv_company_name).length() > 0);
        assertEquals("城东酒水经销部", text(company, R.id.tv_company_name));
        assertEquals("已认证", text(company, R.id.tv_status));
        assertEquals("0571-88001001", text(company, R.id.tv_contact_phone));

        click(company.getWindow().getDecorView(), R.id.tv_delete_relations);
        assertEquals("解除关联成功", toastAfter(() -> confirm()));
        // Unbinding ends the session, so the next started activity must be the login screen.
        started(company, LoginActivity.class);
        // The server clears the salesman's dealerId and stores a new application with status "4".
        assertNull(salesman.dealerId);
        Data.DealerApply apply = latestApply(salesman);
        assertEquals("4", apply.applyStatus);
    }
}
