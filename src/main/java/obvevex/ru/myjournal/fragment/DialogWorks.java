/*
 * Shows a dialog for one lesson in which the user sees its kinds of work, creates new ones with a
 * chosen score type and deletes existing ones through server requests. Each request is an
 * AsyncRequest subclass run on the thread pool: onPreExecute shows the progress bar,
 * doInBackground builds the request from mLessonId or an id, and onPostExecute updates mMarkTypes
 * and notifies the adapter that wraps that same list. The list and the selected score type are
 * saved in onSaveInstanceState and restored in onCreateView. onCreateView asks the server for the
 * list only when nothing was restored. The window width is fixed once, after the first layout
 * pass.
 */
package obvevex.ru.myjournal.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import obvevex.ru.myjournal.R;
import obvevex.ru.myjournal.adapter.AdapterDialogWorks;
import obvevex.ru.myjournal.api.AsyncRequest;
import obvevex.ru.myjournal.api.RequestMarkTypeCreate;
import obvevex.ru.myjournal.api.RequestMarkTypeDelete;
import obvevex.ru.myjournal.api.RequestMarkTypes;
import obvevex.ru.myjournal.api.Result;
import obvevex.ru.myjournal.api.ResultMarkTypeCreate;
import obvevex.ru.myjournal.api.ResultMarkTypeDelete;
import obvevex.ru.myjournal.api.ResultMarkTypes;
import obvevex.ru.myjournal.data.LessonMarkType;
import obvevex.ru.myjournal.data.ScoreType;
import obvevex.ru.myjournal.event.BusProvider;
import obvevex.ru.myjournal.event.EventMarkTypeDeleted;
import obvevex.ru.myjournal.event.EventScoreTypeSelected;
import obvevex.ru.myjournal.tools.Tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Диалоговое окно добавления вида работы
 */
public class DialogWorks extends DialogFragmentOtto implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Keys for saved instance state: the list is stored as a Gson JSON string, the score type as a
     * Serializable.
     */
    public static final String EXTRA_MARK_TYPES = "mark_types";
    public static final String EXTRA_SCORE_TYPE = "score_type";
    /**
     * Argument key holding the lesson id; newInstance writes it and onAttach reads it.
     */
    public static final String BUNDLE_LESSON_ID = "lesson_id";

    // Содержимое диалога
    private View mView;

    // Поле для ввода названия
    private EditText mEditText;

    // Кнока добавления вида работы
    private View btnAddWork;

    // Кнока отмены
    private View btnCancel;

    // Адаптер видов работы
    private AdapterDialogWorks mAdapter;

    // Список видов работы
    private ArrayList<LessonMarkType> mMarkTypes = new ArrayList<>();

    // Бар ожидания
    private View mProgress;

    /**
     * Serializes and parses mMarkTypes for saved state, using a TypeToken so Gson rebuilds
     * LessonMarkType elements rather than generic maps.
     */
    private Gson gson = new Gson();

    // Выбранный тип работы
    private ScoreType mScoreType;

    // Вид выбора типа работы
    private TextView btnScoreType;

    /**
     * Lesson whose kinds of work are listed and created; every list and create request sends it.
     * Bundle.getInt yields 0 when the key is absent.
     */
    private int mLessonId;

    /**
     * Puts the lesson id in the fragment arguments rather than a field, so it survives when the
     * system recreates the fragment.
     */
    public static DialogWorks newInstance(int lessonId) {
        DialogWorks dialogWorks = new DialogWorks();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_LESSON_ID, lessonId);
        dialogWorks.setArguments(args);
        return dialogWorks;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLessonId = getArguments().getInt(BUNDLE_LESSON_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built in onCreateDialog, or it has no
        // effect.
        setStyle(STYLE_NORMAL, R.style.DialogNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_works, container, false);

        getDialog().setCanceledOnTouchOutside(true);
        // Keeps the keyboard hidden when the dialog opens and pans the window rather than resizing
        // it once the keyboard appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Кнопка добавления и поле ввода
        btnAddWork = mView.findViewById(R.id.btn_add);
        btnAddWork.setOnClickListener(this);
        mEditText = (EditText) mView.findViewById(R.id.text);

        // Кнока отмены
        btnCancel = mView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        // Кнопка выбора типа работы
        btnScoreType = (TextView) mView.findViewById(R.id.scoreType);
        btnScoreType.setOnClickListener(this);

        // Бар ожидания
        mProgress = mView.findViewById(R.id.progressBar);

        // Список видов работы
        ListView listView = (ListView) mView.findViewById(R.id.listView);
        // The adapter holds the same mMarkTypes instance, so lists are only ever changed in place
        // (clear, addAll, add, remove) followed by notifyDataSetChanged.
        mAdapter = new AdapterDialogWorks(mContext, mMarkTypes);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Remove buttons inside rows are routed to onAdapterViewsClickListener, separately from
        // whole-row clicks.
        mAdapter.setOnChildViewsClickListener(onAdapterViewsClickListener);

        // Восстанавливаем состояние диалога
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString(EXTRA_MARK_TYPES);
            Type type = new TypeToken<ArrayList<LessonMarkType>>() {}.getType();
            ArrayList<LessonMarkType> markTypes = gson.fromJson(json, type);
            // Restored items go into the existing list so the adapter created above sees them
            // without being replaced.
            mMarkTypes.addAll(markTypes);

            // Тип работы
            ScoreType scoreType =  (ScoreType) savedInstanceState.getSerializable(EXTRA_SCORE_TYPE);
            // Called only after btnScoreType is looked up, because setScoreType writes to that
            // view; a saved null score type clears the label.
            setScoreType(scoreType);
        }

        // Загрузка списка видов работы
        if (savedInstanceState == null || mMarkTypes.size() == 0) {
            // Runs on a first show and also after a restore that brought back an empty list, so an
            // empty saved list is fetched again.
            makeRequestMarkTypes();
        }

        // Прослушивание завершения построения интерфейса
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the window is sized once, on the first
                // layout, when getDialog().getWindow() is available.
                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initWindowParams();
            }
        });

        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Сохраним список видов работы
        String json = gson.toJson(mMarkTypes);
        outState.putString(EXTRA_MARK_TYPES, json);

        // Сохраним тип работы
        outState.putSerializable(EXTRA_SCORE_TYPE, mScoreType);

        // Saved values are put before the super call, which stores the dialog state in the same
        // bundle.
        super.onSaveInstanceState(outState);
    }

    // Инициализация параметров окна
    private void initWindowParams() {
        // Получение доступа к окну
        Window window = getDialog().getWindow();

        // Позиция окна
        window.setGravity(Gravity.CENTER);


        // Вычислим необходимую ширину
        Resources res = getResources();
        double e = res.getDimension(R.dimen.dialog_marks_card_elevation);
        // About 0.2929; scaling the corner radius by it gives how far a rounded corner at 45
        // degrees sits inside the card edge.
        double f = 1 - Math.cos(Math.toRadians(45));
        double r = res.getDimension(R.dimen.dialog_marks_corner);
        double ef = e + f * r;
        float size = res.getDimension(R.dimen.dialog_marks_boxsize);
        // Six box widths plus the margin on both sides, with ef truncated before doubling; e.g.
        // size 48, elevation 8, radius 16 gives ef ≈ 12.69, so 288 + 2·12 = 312.
        int width = (int) (size * 6) + 2 * (int) ef;

        // Не должен превышать 95% экрана
        int maxWidth = (int) (getDialogSize().width() * 0.95f);

        // Ширина содержимого диалога
        width = (width > maxWidth ? maxWidth : width);

        // Установка размеров окна
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                onAddWorkBtnClick();
                break;
            case R.id.btn_cancel:
                // The keyboard is hidden before dismiss, while this view is still attached to the
                // window.
                hideKeyboard(v);
                dismiss();
                break;
            case R.id.scoreType:
                // Opens a separate score type dialog; a chosen type reaches this dialog through
                // eventScoreTypeSelected, not through a return value.
                DialogScoreTypes dialog = new DialogScoreTypes();
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                break;
        }
    }

    // Нажатие на кнопку добавления вида работы
    private void onAddWorkBtnClick() {
        // Если не выбран тип работы
        if (mScoreType == null) {
            Toast.makeText(mContext, R.string.enter_score_type, Toast.LENGTH_LONG).show();
            return;
        }

        // Если ничего не введено
        String name = mEditText.getText().toString();
        // The text is not trimmed, so only a truly empty field is rejected; checks run score type
        // first, then name, showing one toast at a time.
        if (name.isEmpty()) {
            Toast.makeText(mContext, R.string.write_work_type, Toast.LENGTH_LONG).show();
            return;
        }

        // Запрос создания вида работы
        makeRequestMarkTypeCreate(mScoreType.getId(), name);
    }

    // Создание вида работы
    private void makeRequestMarkTypeCreate(int scoreTypeId, String name) {
        // When Tools.isOnline reports no connection only a toast appears and no task starts; the
        // two request helpers below follow the same rule.
        if (Tools.isOnline(mContext)) {
            new AsyncCreate(scoreTypeId, name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LessonMarkType markType = mAdapter.getItem(position);

    }

    // Запрос списка видов работы
    private void makeRequestMarkTypes() {
        if (Tools.isOnline(mContext)) {
            new AsyncMarkTypes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }


    // Запрос удаления вида работы
    private void makeRequestMarkTypeDelete(LessonMarkType markType) {
        if (Tools.isOnline(mContext)) {
            new AsyncMarkTypeDelete(markType.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_LONG).show();
        }
    }

    // Поступление события выбора типа работы
    @Subscribe
    public void eventScoreTypeSelected(EventScoreTypeSelected event) {
        // Otto calls this for each posted EventScoreTypeSelected while this fragment is registered
        // on the bus; the selection replaces any earlier one.
        setScoreType(event.getScoreType());
    }

    // Задать тип работы
    private void setScoreType(ScoreType scoreType) {
        mScoreType = scoreType;
        if (mScoreType != null) {
            btnScoreType.setText(mScoreType.getName());
        } else {
            // With no type selected the label is emptied, so a stale name never stays on screen.
            btnScoreType.setText("");
        }
    }

    // Отобразить бар загрузки
    private void setProgress(boolean isProgress) {
        if (isProgress) {
            mProgress.setVisibility(View.VISIBLE);
            btnAddWork.setEnabled(false);
            // INVISIBLE rather than GONE keeps the cancel button's space, so the layout does not
            // shift while a request runs.
            btnCancel.setVisibility(View.INVISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
            btnAddWork.setEnabled(true);
            btnCancel.setVisibility(View.VISIBLE);
        }
    }

    /** Коллбэк события нажатия дочерних элементов списка */
    private AdapterDialogWorks.OnChildViewsClickListener onAdapterViewsClickListener =
            new AdapterDialogWorks.OnChildViewsClickListener() {
                @Override
                public void onRemoveButtonClick(LessonMarkType item) {
                    // Deletion is sent straight to the server; the row leaves the list only after
                    // a successful response.
                    makeRequestMarkTypeDelete(item);
                }
            };

    /** Создание вида работы */
    private class AsyncCreate extends AsyncRequest {
        private String name;
        private int scoreTypeId;

        public AsyncCreate(int scoreTypeId, String name) {
            // The activity is passed to the base AsyncRequest at construction, while the fragment
            // is attached; each task below does the same.
            super(getActivity());
            this.name = name;
            this.scoreTypeId = scoreTypeId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... voids) {
            // Sets the inherited request field, which the base doInBackground then executes to
            // produce the Result.
            request = new RequestMarkTypeCreate(scoreTypeId, mLessonId, name);
            return super.doInBackground(voids);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // If the dialog was dismissed or detached while the request ran, all view and list
            // updates are skipped.
            if (!DialogWorks.this.isAdded()) return;
            setProgress(false);

            // Success needs a non-null result, an OK response and the expected result class;
            // anything else, including a network failure, shows the error toast.
            if (result != null
                    && result.isResponseOk()
                    && result instanceof ResultMarkTypeCreate) {
                // Результатом является созданный объект
                ResultMarkTypeCreate resultMarkTypeCreate = (ResultMarkTypeCreate) result;

                // Добавление нового вида работы в список
                mMarkTypes.add(resultMarkTypeCreate.getMarkType());
                // The created kind of work, as returned by the server, is appended to the end of
                // the list.
                mAdapter.notifyDataSetChanged();

                // Сброс поля ввода
                mEditText.setText("");

                // Сообщение
                Toast.makeText(DialogWorks.this.mContext, R.string.success_create_marktype, Toast.LENGTH_LONG).show();
            } else {
                // Сообщение об ошибке
                Toast.makeText(DialogWorks.this.mContext, R.string.error_create_marktype, Toast.LENGTH_LONG).show();
            }

        }
    }

    /** Получение видов работы */
    private class AsyncMarkTypes extends AsyncRequest {
        public AsyncMarkTypes() {
            super(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... voids) {
            request = new RequestMarkTypes(mLessonId);
            return super.doInBackground(voids);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // A failed load changes nothing and shows no message; the list keeps whatever it held
            // before.
            if (!DialogWorks.this.isAdded()) return;
            setProgress(false);
            if (result != null
                    && result.isResponseOk()
                    && result instanceof ResultMarkTypes) {
                ResultMarkTypes resultMarkTypes = (ResultMarkTypes) result;

                // Обновим список
                mMarkTypes.clear();
                // The server list fully replaces the current one, which drops anything added
                // locally in the meantime.
                mMarkTypes.addAll(resultMarkTypes.getLessonMarkTypes());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Удаление вида работы */
    private class AsyncMarkTypeDelete extends AsyncRequest {
        private int markTypeId;

        public AsyncMarkTypeDelete(int markTypeId) {
            super(getActivity());
            this.markTypeId = markTypeId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Result doInBackground(Void... voids) {
            // Only the mark type id is sent; the lesson id is not part of a delete request.
            request = new RequestMarkTypeDelete(markTypeId);
            return super.doInBackground(voids);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (!DialogWorks.this.isAdded()) return;
            setProgress(false);

            if (result != null
                    && result.isResponseOk()
                    && result instanceof ResultMarkTypeDelete) {
                // Удаление из списка
                Iterator<LessonMarkType> iterator = mMarkTypes.iterator();
                // Removes every entry with the deleted id, not just the first, so duplicates left
                // by earlier loads disappear too.
                while(iterator.hasNext()){
                    LessonMarkType item = iterator.next();
                    if (item.getId() == markTypeId) {
                        iterator.remove();
                    }
                }
                // Success shows no toast; other subscribers learn of the deletion through the
                // event posted next.
                mAdapter.notifyDataSetChanged();

                // Вызовем событие об удалении вида работы
                BusProvider.getInstance().post(new EventMarkTypeDeleted(markTypeId));
            } else {
                // Сообщение об ошибке
                Toast.makeText(DialogWorks.this.mContext, R.string.error_delete_marktype, Toast.LENGTH_LONG).show();
            }
        }
    }

}
