/*
 * Asks for confirmation before deleting an individual homework and then sends the delete request.
 * The homework travels in the arguments as a Gson JSON string and is parsed back in onAttach; its
 * id is used both for the request and for the EventIndividualHomeworkDelete posted on the bus
 * after success. The window is sized once, after the first layout pass, to a fixed width capped by
 * the dialog size. A failed or offline request only shows a toast and leaves the dialog open for
 * another try.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestIndividualHomeworkDelete;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultIndividualHomeworkDelete;
import obvevex.ru.myjournal.data.JournalLessonData;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventIndividualHomeworkDelete;
import obvevex.ru.myjournal.tools.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class DialogDeleteIndHomework extends DialogBaseFragment implements View.OnClickListener {

    private static Gson gson = new Gson();

    private static final String BUNDLE_IND_HOMEWORK = "ind_homework";

    public static DialogDeleteIndHomework newInstance(JournalLessonData.IndividualHomework homework) {
        DialogDeleteIndHomework f = new DialogDeleteIndHomework();
        Bundle args = new Bundle();
        // Gson turns the homework into a string, so IndividualHomework does not need to implement
        // Serializable; onAttach turns the string back into an object.
        args.putString(BUNDLE_IND_HOMEWORK, gson.toJson(homework));
        f.setArguments(args);
        return f;
    }

    private View mView;
    private View btnDelete;
    private View mProgress;
    private JournalLessonData.IndividualHomework mHomework;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        String json = getArguments().getString(BUNDLE_IND_HOMEWORK);
        // The TypeToken supplies the target type, and a fresh object is parsed on every attach.
        mHomework = gson.fromJson(json, new TypeToken<JournalLessonData.IndividualHomework>(){}.getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_delete_ind_homework, container, false);

        // Unlike the comment dialog, this one closes when touched outside.
        getDialog().setCanceledOnTouchOutside(true);

        btnDelete = mView.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);
        mView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mProgress = mView.findViewById(R.id.progressBar);

        // The listener removes itself on its first call, so initWindowParams runs once, after the
        // view has been laid out and the window exists.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                initWindowParams();
            }
        });

        return mView;
    }

    private void initWindowParams() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        //Ширина по умолчанию
        int width = Tools.dpToPx(400);
        // Example: if dpToPx(400) gives 1200 px and getDialogSize() is 1000 px wide, the cap is
        // 950 and the window gets 950; if getDialogSize throws, the 400 dp width is kept.
        try {
            //Но в любом случае не больше 95%
            int width_max = (int) (getDialogSize().width() * 0.95f);
            width = (width > width_max ? width_max : width);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the width is fixed; the height wraps the content.
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_delete:
                makeRequestDelete();
                break;
        }
    }


    private void makeRequestDelete() {
        if (Tools.isOnline(mContext)) {
            new AsyncDelete()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    private class AsyncDelete extends AsyncRequest {

        public AsyncDelete() {
            super(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // INVISIBLE keeps the button's space in the layout while the progress indicator shows.
            btnDelete.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestIndividualHomeworkDelete(mHomework.getId());
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            // Buttons and progress are restored before the result is checked, so after a failure
            // Delete can be tapped again.
            btnDelete.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);

            if (result != null && result.isResponseOk() &&
                    result instanceof ResultIndividualHomeworkDelete) {
                // The event carries only the homework id.
                BusProvider.getInstance().post(
                        new EventIndividualHomeworkDelete(mHomework.getId())
                );

                dismissAllowingStateLoss();
            } else {
                Toast.makeText(mContext, R.string.error_delete_individual_homework,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int getTheme() {
        // Supplies the no-title style for this dialog's window.
        return R.style.DialogNoTitle;
    }
}
