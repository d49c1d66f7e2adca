package com.dalviren.you.ui.materiel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviren.you.AppTestCase;
import com.dalviren.you.R;
import com.dalviren.you.ui.main.HomeActivity;
import com.dalviren.you.widget.SelectClientMessageDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps the report screens' tests share (material, team reports, event marketing): the
 * workbench module, list rows, the pick dialogs and the screens' texts.
 */
public abstract class ReportTestCase extends AppTestCase {

    /** Logs in as the seeded salesman and taps the workbench module; returns the intent it starts. */
    protected static Intent tapWorkbenchModule(String name) {
        Intent home = shadowOf(logIn("13800138000", "123456")).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        RecyclerView modules = activity.findViewById(R.id.recyclerview);
        idleUntil(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() > 0);
        View module = row(modules, name);
        assertNotNull("workbench module " + name, module);
        click(module);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen the intent names, after checking it is the expected one. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** An intent for a screen that the test opens directly, as its caller would. */
    protected static Intent intentFor(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Taps the form's 添加标签, ticks the tags in the picker it opens and hands the picker's result
     * back through a parcel, as a device does.
     */
    protected static void pickTags(Activity form, Class<? extends Activity> pickerScreen, String... tags) {
        click(form.getWindow().getDecorView(), R.id.add_assess_tag);
        Intent pick = shadowOf(form).getNextStartedActivity();
        Activity picker = open(pickerScreen, pick);
        for (String tag : tags) {
            click(awaitRow(picker.findViewById(R.id.listView), tag).findViewById(R.id.check_box_layout));
        }
        click(picker.getWindow().getDecorView(), R.id.tv_confirm);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, parcelled(shadowOf(picker).getResultIntent()));
    }

    /** The screen the activity started last, opened. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    /** The direct child of the list (a row) holding a text view with the text, after laying it out. */
    protected static View row(ViewGroup list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until the list shows a row with the text; returns it. */
    protected static View awaitRow(ViewGroup list, String text) {
        idleUntil(() -> row(list, text) != null);
        View row = row(list, text);
        assertNotNull("no row with " + text + " in " + texts(list), row);
        return row;
    }

    /** The rows of a list that show a text view with an id, as those texts. */
    protected static List<String> column(ListView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The text of a view under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Picks the entry with the name in the list dialog showing now (SelectClientMessageDialog). */
    protected static void pickInDialog(String name) {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectClientMessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in the dialog");
    }

    /** Types into an edit text as a user does: it takes the focus first. */
    protected static void typeInto(View root, int id, String text) {
        View field = root.findViewById(id);
        field.requestFocus();
        ((TextView) field).setText(text);
    }

    /** A tap: pressed, then clicked (the rows' radio buttons count pressed checks only). */
    protected static void click(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** The rows a list holds, without its header and footer. */
    protected static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the list's footer, which loads the next page. */
    protected static void loadMore(ListView list) {
        click(list.findViewById(R.id.tv_xlistview_footer));
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
