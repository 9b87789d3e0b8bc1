/*
 * A dialog fragment for setting, changing or removing one pupil's mark for one lesson. newInstance
 * packs the pupil id, the lesson id and the marks map into arguments, and onAttach reads them
 * back. onCreateView either restores the work types from saved state or loads them from the server
 * into a list that the adapter also shows. Picking a row loads that work's score scale, which is
 * turned into value and suffix buttons. validateMarkButtonClick checks each button press before
 * the adapter shows the mark. Save checks attendance and sends the mark through AsyncSaveMark,
 * which updates mMarks, posts EventMarkChanged and closes the dialog.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import obvevex.ru.myjournal.AttendanceAndMarkValidator;
import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterDialogMarks;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestMarkTypes;
import obvevex.ru.myjournal.api.RequestScoreTypeInfo;
import obvevex.ru.myjournal.api.RequestSetPupilMark;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultMarkTypes;
import obvevex.ru.myjournal.api.ResultScoreTypeInfo;
import obvevex.ru.myjournal.api.ResultSetPupilMark;
import obvevex.ru.myjournal.data.LessonMarkType;
import obvevex.ru.myjournal.data.Mark;
import obvevex.ru.myjournal.data.ScoreInfo;
import obvevex.ru.myjournal.data.ScoreInfoList;
import obvevex.ru.myjournal.data.ScoreInfoRange;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventMarkChanged;
import obvevex.ru.myjournal.tools.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Serves as the click listener for the cancel and save buttons and for rows of the list of work
 * types. Mark buttons get a separate listener.
 */
public class DialogMarks extends DialogBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Argument keys that newInstance writes and onAttach reads.
     */
    public static final String BUNDLE_MARKS = "marks";
    public static final String BUNDLE_PUPIL_ID = "pupil_id";
    public static final String BUNDLE_LESSON_ID = "lesson_id";

    /**
     * Keys for the state that onSaveInstanceState writes and the restore branch of onCreateView
     * reads.
     */
    public static final String EXTRA_MARK_TYPES = "mark_types";
    public static final String EXTRA_SELECTED_ITEM = "selected_item";
    public static final String EXTRA_TEMP_MARK = "temp_mark";
    public static final String EXTRA_MARK_VALUE = "mark_value";
    public static final String EXTRA_MARK_SUFF = "mark_suff";
    private Button btnSave;
    private ViewGroup mContainerButtons;
    private EditText mEditText;

    private AdapterDialogMarks mAdapter;
    /**
     * The same list object is passed to the adapter. It is only cleared and refilled in place, so
     * the adapter keeps seeing its contents.
     */
    private ArrayList<LessonMarkType> mMarkTypes = new ArrayList<>();
    /**
     * Save is refused with a toast while this is null, so setValidator has to be called before the
     * user can save.
     */
    private AttendanceAndMarkValidator attendanceValidator;

    private View mProgress, mView;
    /**
     * Marks keyed by the id of a work type (LessonMarkType id). AsyncSaveMark adds, replaces or
     * removes entries here after the server answers.
     */
    private HashMap<Integer, Mark> mMarks;
    private int mPupilId;
    private int mLessonId;
    /**
     * Buttons of the scale on screen, grouped by kind. buttonsMap holds these same two set
     * objects, so clearing the sets also empties what buttonsMap returns.
     */
    private HashSet<Button> suffixButtonsSet = new HashSet<>();
    private HashSet<Button> valueButtonsSet = new HashSet<>();
    private HashMap<Integer, HashSet<Button>> buttonsMap = new HashMap<>();
    private Gson gson = new Gson();

    /**
     * Stores the marks map as a Serializable argument, so it survives the fragment being
     * recreated.
     */
    public static DialogMarks newInstance(int pupilId, int lessonId, HashMap<Integer, Mark> marks) {
        DialogMarks frag = new DialogMarks();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_MARKS, marks);
        args.putInt(BUNDLE_PUPIL_ID, pupilId);
        args.putInt(BUNDLE_LESSON_ID, lessonId);
        frag.setArguments(args);
        return frag;
    }

    public void setValidator(AttendanceAndMarkValidator attendanceValidator) {
        this.attendanceValidator = attendanceValidator;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast is unchecked; it relies on newInstance having stored a HashMap of Integer to
        // Mark.
        mMarks = (HashMap<Integer, Mark>) getArguments().getSerializable(BUNDLE_MARKS);
        mPupilId = getArguments().getInt(BUNDLE_PUPIL_ID);
        mLessonId = getArguments().getInt(BUNDLE_LESSON_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_marks, container, false);
        // A touch outside closes the dialog. The keyboard starts hidden, and the window pans
        // instead of resizing when the keyboard opens.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mProgress = mView.findViewById(R.id.progressBar);

        mView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        btnSave = (Button) mView.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        mEditText = (EditText) mView.findViewById(R.id.text);

        ListView listView = (ListView) mView.findViewById(R.id.listView);
        // The adapter is built before state is restored, so the types added to mMarkTypes below
        // show up in it.
        mAdapter = new AdapterDialogMarks(mContext, mMarkTypes, mMarks);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        mAdapter.setOnChildViewsClickListener(onAdapterViewsClickListener);
        mContainerButtons = (ViewGroup) mView.findViewById(R.id.container_buttons);
        // Only the work types, the selected row and the unsaved value and suffix are saved. The
        // mark buttons are not saved, so the scale of the selected row is requested again.
        if (savedInstanceState != null) {
            String gsonString = savedInstanceState.getString(EXTRA_MARK_TYPES);
            ArrayList<LessonMarkType> markTypes = gson.fromJson(gsonString, new TypeToken<ArrayList<LessonMarkType>>() {
            }.getType());
            mMarkTypes.addAll(markTypes);
            int selectedItem = savedInstanceState.getInt(EXTRA_SELECTED_ITEM);
            mAdapter.setSelectedItem(selectedItem);
            String markValue = savedInstanceState.getString(EXTRA_MARK_VALUE);
            String markSuff = savedInstanceState.getString(EXTRA_MARK_SUFF);
            mAdapter.setTempMark(markValue, markSuff);
            mAdapter.notifyDataSetChanged();
            // -1 means no row is selected, the same value that onSaveButtonClick checks for.
            if (selectedItem != -1) {
                // восстановление шкалы оценок для выбранной работы
                makeRequestScoreInfo(mAdapter.getItem(selectedItem).getScoreType().getId());
            }
        }

        // Also reloads when a restored list is empty, for example when the first load had not
        // finished before the state was saved.
        if (savedInstanceState == null || mMarkTypes.size() == 0) {
            makeRequestMarkTypes();
        }
        // The window width is set after the first layout pass. The listener removes itself first
        // so that this runs only once.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initWindowParams();
            }
        });
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Gson turns the list into a JSON string, which the restore branch parses back with a
        // TypeToken for the generic list type.
        outState.putString(EXTRA_MARK_TYPES, gson.toJson(mMarkTypes));
        outState.putString(EXTRA_MARK_VALUE, mAdapter.getMarkValue());
        outState.putString(EXTRA_MARK_SUFF, mAdapter.getMarkSuff());
        outState.putInt(EXTRA_SELECTED_ITEM, mAdapter.getSelectedItem());
        super.onSaveInstanceState(outState);
    }

    /**
     * Sizes the window to fit six boxes. Each side gets the card elevation plus the inset of a
     * rounded corner at 45 degrees, which is corner*(1-cos45), about 0.293*corner. Example: box
     * 48px, elevation 4px, corner 16px gives 288 + 2*(int)(4+4.69) = 304. The result is capped at
     * 95% of getDialogSize().width(), so a width of 300 gives 285.
     */
    private void initWindowParams() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        Resources res = getResources();
        double angle = 45;  //Угол для расчёта отступа от скруглённого угла карточки
        double revAngle = 1 - Math.cos(Math.toRadians(angle));
        double dialogCorner = res.getDimension(R.dimen.dialog_marks_corner);
        double cardElevation = res.getDimension(R.dimen.dialog_marks_card_elevation);

        int dialogWidth = (int) (6 * res.getDimension(R.dimen.dialog_marks_boxsize)) + 2*((int) (cardElevation + revAngle*dialogCorner));
        int maxWidth = (int) (getDialogSize().width() * 0.95f);
        dialogWidth = dialogWidth > maxWidth ? maxWidth : dialogWidth;
        window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // обработчик клика на общих кнопках сохранить и отмена
    @Override
    public void onClick(View v) {
        // Cancel hides the keyboard before dismissing. Save goes ahead only when a validator
        // exists and accepts this pupil's attendance.
        switch (v.getId()) {
            case R.id.btn_cancel:
                hideKeyboard(mEditText);
                dismiss();
                break;

            case R.id.btn_save:
                if (this.attendanceValidator == null || !this.attendanceValidator.validateAttendance(mPupilId)) {
                    Toast.makeText(mContext, R.string.error_put_attendance_and_mark, Toast.LENGTH_LONG).show();
                    break;
                }
                onSaveButtonClick();
                break;
        }
    }

    /*
    формирование кнопок со значением и приставкой под каждый вид работы
     */
    private void createMarkButtons(ScoreInfo scoreInfo) {
        // Value buttons come first and suffix buttons after them, so the grid lists all values
        // before any suffix. A RANGES scale turns each integer into its text. Any other kind gives
        // an empty list, and no buttons are added.
        ArrayList<ValueAndSuffix> markButtons = new ArrayList<>();

        if (scoreInfo.getKind() == ScoreInfo.EKind.LIST) {
            ScoreInfoList scoreInfoList = (ScoreInfoList) scoreInfo;
            for (ScoreInfo.ScoreValue scoreValue : scoreInfoList.getValues()) {
                markButtons.add(new ValueAndSuffix(scoreValue.getValue(), ValueAndSuffix.VALUE_TYPE, false));
            }
            for (ScoreInfo.ScoreValue scoreValue : scoreInfoList.getSuffixes()) {
                markButtons.add(new ValueAndSuffix(scoreValue.getValue(), ValueAndSuffix.SUFFIX_TYPE, false));
            }
        } else if (scoreInfo.getKind() == ScoreInfo.EKind.RANGES) {
            ScoreInfoRange scoreInfoRange = (ScoreInfoRange) scoreInfo;
            for (Integer item : scoreInfoRange.getRanges()) {
                markButtons.add(new ValueAndSuffix(String.valueOf(item), ValueAndSuffix.VALUE_TYPE, false));
            }
            for (ScoreInfo.ScoreValue scoreValue : scoreInfoRange.getSuffixes()) {
                markButtons.add(new ValueAndSuffix(scoreValue.getValue(), ValueAndSuffix.SUFFIX_TYPE, false));
            }

        }
        addMarkButtonsToContainer(markButtons);
    }

    /*
    добавление кнопок со значениями и приставками в mContainerButtons
     */
    private void addMarkButtonsToContainer(ArrayList<ValueAndSuffix> markButtons) {
        ViewGroup parent;
        LinearLayout linearLayout;
        // Lays out ceil(count/columns) rows, with 6 columns on a tablet and 5 otherwise. Example:
        // 7 buttons on a phone give two rows, one of 5 and one of 2.
        int numberOfColumns = Tools.isTablet() ? 6 : 5;

        if (markButtons.size() > 0) {
            for (int i = 0; i < Math.ceil((float) markButtons.size() / (float) numberOfColumns); i++) {
                linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                parent = linearLayout;
                for (int j = 0; j < numberOfColumns; j++) {
                    // Stops the last row early once every button has been placed.
                    if (i * numberOfColumns + j >= markButtons.size()) break;
                    ValueAndSuffix valueAndSuffix = markButtons.get(i * numberOfColumns + j);
                    String markItem = valueAndSuffix.getValue();
                    View child = View.inflate(mContext, R.layout.dialog_marks_btn_mark, null);
                    Button button = (Button) child.findViewById(R.id.btn);
                    button.setText(markItem);
                    // The tag carries the type and value, which mButtonsClickListener and
                    // validateMarkButtonClick read back.
                    button.setTag(valueAndSuffix);
                    LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // With weight 1, the buttons in a row share its width equally.
                    childLayoutParams.weight = 1;
                    child.setLayoutParams(childLayoutParams);
                    if (valueAndSuffix.getType() == ValueAndSuffix.SUFFIX_TYPE)
                        suffixButtonsSet.add(button);

                    else valueButtonsSet.add(button);
                    parent.addView(child);

                    // A 1dp vertical divider follows every button, including the last one in a
                    // row.
                    View divider = new View(mContext);
                    divider.setBackgroundColor(Color.parseColor("#cbccca"));
                    divider.setLayoutParams(new LinearLayout.LayoutParams(Tools.dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT));
                    parent.addView(divider);
                }
                mContainerButtons.addView(linearLayout);
                // A 1dp horizontal divider follows every row.
                View divider = new View(mContext);
                divider.setBackgroundColor(Color.parseColor("#cbccca"));
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dpToPx(1)));
                mContainerButtons.addView(divider);
            }
            // Listeners are set only when at least one button was built. The map entries point at
            // the live sets.
            buttonsMap.put(ValueAndSuffix.VALUE_TYPE, valueButtonsSet);
            buttonsMap.put(ValueAndSuffix.SUFFIX_TYPE, suffixButtonsSet);
            setClickListeners(mContainerButtons);
        }
    }

    // обработчик назначения слушателя на кнопки оценок
    private void setClickListeners(ViewGroup viewGroup) {
        // Walks the container tree, because each Button sits inside its own inflated layout inside
        // a row.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof Button) {
                child.setOnClickListener(mButtonsClickListener);
            } else if (child instanceof ViewGroup) {
                setClickListeners((ViewGroup) child);
            }
        }
    }

    // обработчик слушателя на кнопки оценок
    private View.OnClickListener mButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;

            if (button.getTag() instanceof ValueAndSuffix) {
                boolean valueSuffixCorrect = validateMarkButtonClick(button);
                Log.d("DialogMarks", "VALIDATE MARK TYPE " + ((ValueAndSuffix) button.getTag()).getType() + " RESULT = " + valueSuffixCorrect);
                if (valueSuffixCorrect) {
                    // применение отрисовки кнопки
                    mAdapter.applyMark(((ValueAndSuffix) button.getTag()).getType(), (String) button.getText());
                } else mAdapter.disableMark(((ValueAndSuffix) button.getTag()).getType());
            }
        }
    };


    /**
     * Tag object for a mark button. type holds SUFFIX_TYPE or VALUE_TYPE, and value is the text
     * shown on the button.
     */
    public static class ValueAndSuffix {
        private String value;
        private int type;
        private boolean isActive;
        public static int SUFFIX_TYPE = 111;
        public static int VALUE_TYPE = 222;

        public ValueAndSuffix() {
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean active) {
            this.isActive = active;
        }

        public ValueAndSuffix(String value, int type, boolean active) {
            this.value = value;
            this.type = type;
            this.isActive = active;
        }

        public ValueAndSuffix(String value, int type) {
            this.value = value;
            this.type = type;
        }
    }

    /*
    простейший валидатор клика
     */
    private boolean validateMarkButtonClick(Button button) {
        // The activated state of the buttons is the selection: at most one value and at most one
        // suffix. A suffix is accepted only when a value is pressed. Pressing an active button
        // releases it and returns false. Releasing a value also releases every suffix. Example:
        // with "4" and a suffix active, pressing "4" releases both and returns false.
        ValueAndSuffix clickedButton = (ValueAndSuffix) button.getTag();
        // если отжимаем кнопку
        if (button.isActivated()) {
            button.setActivated(false);
//            отжали VALUE - отжать нужно все SUFFIX
            if (clickedButton.getType() == ValueAndSuffix.VALUE_TYPE) {
                for (Button innerButton : buttonsMap.get(ValueAndSuffix.SUFFIX_TYPE)) {
                    innerButton.setActivated(false);
                }
            }
            return false;
        }
//        если нажатая кнопка Value, нужно отжать все Values
        if (clickedButton.getType() == ValueAndSuffix.VALUE_TYPE) {
            for (Button innerButton : buttonsMap.get(ValueAndSuffix.VALUE_TYPE)) {
                innerButton.setActivated(false);
            }
            button.setActivated(true);
            return true;
        } else { // если нажата кнопка суффикса
            boolean isActive = false;  // хоть одна кнопка валью нажата
            // Checks all value buttons, because any one of them being active is enough to allow a
            // suffix.
            for (Button innerButton : buttonsMap.get(ValueAndSuffix.VALUE_TYPE)) {
                if (innerButton.isActivated()) isActive = true;
            }
            if (isActive) { // если одна из кнопок values нажата
                for (Button innerButton : buttonsMap.get(ValueAndSuffix.SUFFIX_TYPE)) {
                    innerButton.setActivated(false);
                }
                button.setActivated(true);
                return true;
            }
            showError(R.string.error_no_value_mark);
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks are looked up by the id of the work type, the same key that AsyncSaveMark uses for
        // mMarks.
        LessonMarkType workType = mAdapter.getItem(position);
        // выделение строки
        mAdapter.setSelectedItem(position);

        // отображение комментария к оценке выбранной работы
        Mark mark = mMarks.get(workType.getId());
        if (mark != null) {
            mEditText.setText(mark.getComment());
        } else {
            // Clears the comment field, so a comment from the previously selected work is not
            // saved with this one.
            mEditText.setText(null);
        }

        // загрузка шкалы оценок для работы
        makeRequestScoreInfo(workType.getScoreType().getId());
    }

    /**
     * Both overloads show a long toast. The int overload resolves a string resource first.
     */
    private void showError(String errorMsg) {
        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
    }

    private void showError(int stringId) {
        showError(getString(stringId));
    }

    /*
    Если кнопки не были нажаты но у выбранной работы есть оценка, отправляем запрос с пустой оценкой
     */
    private void onSaveButtonClick() {
        // The checks run in this order: a row must be selected, then a mark is needed unless the
        // selected work already has one.
        int selectedItem = mAdapter.getSelectedItem();
        if (selectedItem == -1) {
            Toast.makeText(mContext, R.string.error_select_work, Toast.LENGTH_LONG).show();
            return;
        }

        String mark = mAdapter.getFullMarkText();
        if (mark.isEmpty()) {
            Mark innerMark = mAdapter.getSelectedMark();
            if (innerMark == null) {
                Log.d("DialogMarks", "selected Mark = NULL");
                showError(R.string.error_enter_mark);
                return;
            }
            Log.d("DialogMarks", "selected Mark = " + innerMark.toString());
            mark = "";
        }

        LessonMarkType workType = mAdapter.getSelectedLessonMarkType();
        String comment = mEditText.getText().toString();
        // An empty comment is sent as null, so the request carries no comment.
        if (comment.isEmpty()) comment = null;
        makeRequestSetMark(workType.getId(), mark, comment);
    }

    /**
     * All three requests are sent only when Tools.isOnline passes; otherwise a toast is shown and
     * nothing is sent. They run on the thread pool executor, so several may be in flight at the
     * same time.
     */
    private void makeRequestSetMark(int workId, String mark, String comment) {
        if (Tools.isOnline(mContext)) {
            new AsyncSaveMark(workId, mark, comment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    private void makeRequestMarkTypes() {
        if (Tools.isOnline(mContext)) {
            new AsyncMarkTypes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    private void makeRequestScoreInfo(int scoreTypeId) {
        // Old buttons are removed before the online check, so when offline the container stays
        // empty instead of showing the previous work's scale. The sets forget them too, or a value
        // pressed under the previous scale would still let a suffix through.
        mContainerButtons.removeAllViews();
        valueButtonsSet.clear();
        suffixButtonsSet.clear();
        if (Tools.isOnline(mContext)) {
            new AsyncScoreInfo(scoreTypeId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * While a request is pending, the save button stays INVISIBLE, keeping its space, and cannot
     * be pressed; the progress bar shows in its place.
     */
    private void setProgress(boolean isProgress) {
        if (isProgress) {
            mProgress.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.INVISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Обработчик нажатия на крестик у вида работы - удаление оценки
     */
    private AdapterDialogMarks.OnChildViewsClickListener onAdapterViewsClickListener = new AdapterDialogMarks.OnChildViewsClickListener() {
        // When the server answers without a Mark, AsyncSaveMark removes the entry and clears the
        // comment field.
        @Override
        public void onRemoveMarkButtonClick(LessonMarkType workType) {
            // отправка запроса без оценки и комментария
            makeRequestSetMark(workType.getId(), null, null);
        }
    };

    /**
     * Loads the score scale of one work type and builds its buttons. The request object is put
     * into the inherited request field before super.doInBackground runs.
     */
    private class AsyncScoreInfo extends AsyncRequest {

        private int scoreTypeId;

        public AsyncScoreInfo(int scoreTypeId) {
            super(DialogMarks.this.getActivity());
            this.scoreTypeId = scoreTypeId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... voids) {
            request = new RequestScoreTypeInfo(scoreTypeId);
            return super.doInBackground(voids);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Stops if the fragment is no longer attached, because setProgress and
            // createMarkButtons use its views.
            if (!isAdded()) return;
            setProgress(false);
            // Buttons are built only for an OK response of the expected type. Otherwise the
            // container stays empty, because makeRequestScoreInfo has already cleared it.
            if (result != null && result.isResponseOk() && result instanceof ResultScoreTypeInfo) {
                ResultScoreTypeInfo resultScoreTypeInfo = (ResultScoreTypeInfo) result;
                ScoreInfo scoreInfo = resultScoreTypeInfo.getScoreInfo();
                createMarkButtons(scoreInfo);
            } else {
                Toast.makeText(DialogMarks.this.mContext, R.string.error_load_scoretype, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends one mark and comment for this pupil, lesson and work type. A null mark removes the
     * mark.
     */
    private class AsyncSaveMark extends AsyncRequest {

        private int markTypeId;
        private String mark;
        private String comment;

        public AsyncSaveMark(int markTypeId, String mark, String comment) {
            super(DialogMarks.this.getActivity());
            this.markTypeId = markTypeId;
            this.mark = mark;
            this.comment = comment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... params) {
            // mPupilId and mLessonId come from the fragment arguments that onAttach read.
            request = new RequestSetPupilMark(mPupilId, mLessonId, markTypeId, mark, comment);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Stops if the fragment was detached while the request was running.
            if (!isAdded()) return;

            setProgress(false);

            if (result != null && result.isResponseOk() && result instanceof ResultSetPupilMark) {
                ResultSetPupilMark resultSetPupilMark = (ResultSetPupilMark) result;
                // This local Mark hides the String field of the same name, so the map and the
                // event get the server's Mark, or null when it was removed.
                Mark mark = resultSetPupilMark.getMark();
                if (mark != null) {
                    mMarks.put(markTypeId, mark);
                    Toast.makeText(DialogMarks.this.mContext, R.string.success_edit_mark, Toast.LENGTH_LONG).show();
                } else {
                    mMarks.remove(markTypeId);
                    Toast.makeText(DialogMarks.this.mContext, R.string.success_delete_mark, Toast.LENGTH_LONG).show();
                    mEditText.setText("");
                }
                mAdapter.notifyDataSetChanged();
                BusProvider.getInstance().post(new EventMarkChanged(mPupilId, markTypeId, mark));
                hideKeyboard(mEditText);
                // dismissAllowingStateLoss is used because this callback can arrive after the
                // fragment's state has been saved.
                dismissAllowingStateLoss();
            } else {
                Toast.makeText(DialogMarks.this.mContext, R.string.error_save_mark, Toast.LENGTH_LONG).show();
                // After a failure the dialog stays open and the unsaved value and suffix are reset
                // to empty strings. The pressed button states are not reset here.
                mAdapter.setTempMark("", "");
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads the list of work types for the lesson.
     */
    private class AsyncMarkTypes extends AsyncRequest {

        public AsyncMarkTypes() {
            super(DialogMarks.this.getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... params) {
            request = new RequestMarkTypes(mLessonId);
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (!isAdded()) return;

            setProgress(false);

            if (result != null && result.isResponseOk() && result instanceof ResultMarkTypes) {
                ResultMarkTypes resultMarkTypes = (ResultMarkTypes) result;
                // The list is refilled in place so the adapter's reference stays valid. On failure
                // nothing is shown apart from the progress bar being hidden.
                mMarkTypes.clear();
                mMarkTypes.addAll(resultMarkTypes.getLessonMarkTypes());
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
