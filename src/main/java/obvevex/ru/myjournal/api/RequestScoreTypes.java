/*
 * Loads the list of all score types with a GET on /dicts/scoretype/ and maps each element of the
 * JSON array to a ScoreType holding only an id and a name. A failed status gives an empty
 * ResultScoreTypes that carries the code and flag. An exception makes execute return null.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.ScoreType;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestScoreTypes extends Request {
    public RequestScoreTypes() {
    }

    @Override
    public ResultScoreTypes execute() {
        ResultScoreTypes resultScoreTypes = null;
        try {
            String url = getHost() + "/dicts/scoretype/";
            Log.d(TAG_THIS, url);
            HttpURLConnection urlConnection = initURLConnection(url, Request.HTTP_METHOD.GET, null);
            int responseCode = urlConnection.getResponseCode();
            // The body is read and parsed only on success. Otherwise the result is left without a
            // score type list.
            if (isResponseOk()) {
                String result = Tools.readToString(urlConnection.getInputStream());
                resultScoreTypes = parseJSON(new JSONArray(result));
            } else {
                resultScoreTypes = new ResultScoreTypes();
            }
            resultScoreTypes.setHttpResponseCode(responseCode);
            resultScoreTypes.setIsResponseOk(isResponseOk());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when an IOException or JSONException was caught.
        return resultScoreTypes;
    }

    private ResultScoreTypes parseJSON(JSONArray jsonArray) throws JSONException {
        // An empty reply array still gives a non-null result whose list is empty.
        ResultScoreTypes resultScoreTypes = new ResultScoreTypes();
        ArrayList<ScoreType> scoreTypes = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            // id and name are required in every element. One element missing them makes the whole
            // parse throw.
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            int id = jsonObject.getInt("id");
            String name = jsonObject.getString("name");
            ScoreType scoreType = new ScoreType(id, name);
            scoreTypes.add(scoreType);
        }
        resultScoreTypes.setScoreTypes(scoreTypes);
        return resultScoreTypes;
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_OK;
    }
}
