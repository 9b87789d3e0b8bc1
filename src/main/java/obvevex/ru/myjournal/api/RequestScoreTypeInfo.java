/*
 * Fetches one score type's definition with a GET on /dicts/scoretype/{id}/ and builds the matching
 * ScoreInfo subtype. parseJSON always reads an optional list of suffixes. It then branches on the
 * integer kind: kind 1 reads a values list into a ScoreInfoList, and kind 2 reads an integer
 * ranges list into a ScoreInfoRange. Any other kind makes parseJSON return null. execute then
 * skips setting the code and flag and returns null.
 */
package obvevex.ru.myjournal.api;

import android.util.Log;

import obvevex.ru.myjournal.data.ScoreInfo;
import obvevex.ru.myjournal.data.ScoreInfoList;
import obvevex.ru.myjournal.data.ScoreInfoRange;
import obvevex.ru.myjournal.tools.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestScoreTypeInfo extends Request {

    private int scoreTypeId;

    public RequestScoreTypeInfo(int scoreTypeId) {
        this.scoreTypeId = scoreTypeId;
    }

    @Override
    public ResultScoreTypeInfo execute() {
        Log.e("", "RequestScoreTypeInfo");
        ResultScoreTypeInfo resultScoreTypeInfo = null;
        try {
            String url = getHost() + "/dicts/scoretype/" + scoreTypeId + "/";
            Log.d(TAG_THIS, url);
            HttpURLConnection urlConnection = initURLConnection(url, Request.HTTP_METHOD.GET, null);
            int responseCode = urlConnection.getResponseCode();
            if (isResponseOk()) {
                String result = Tools.readToString(urlConnection.getInputStream());
                resultScoreTypeInfo = parseJSON(new JSONObject(result));
            } else {
                resultScoreTypeInfo = new ResultScoreTypeInfo();
            }
            // Needed because parseJSON returns null for a kind other than 1 or 2. The failure
            // branch above always produces an object.
            if (resultScoreTypeInfo != null) {
                resultScoreTypeInfo.setHttpResponseCode(responseCode);
                resultScoreTypeInfo.setIsResponseOk(isResponseOk());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is null when an IOException or JSONException was caught, or the kind is unknown.
        return resultScoreTypeInfo;
    }

    private ResultScoreTypeInfo parseJSON(JSONObject jsonObject) throws JSONException {
        ResultScoreTypeInfo resultScoreTypeInfo = null;
        // kind, name and id are required. Missing any of them throws JSONException and execute
        // returns null.
        int kind = jsonObject.getInt("kind");
        String name = jsonObject.getString("name");
        int typeId = jsonObject.getInt("id");
        ArrayList<ScoreInfo.ScoreValue> suffixes = new ArrayList<ScoreInfo.ScoreValue>();
        // optJSONArray returns null when suffixes is absent or not an array, so such a reply still
        // parses with an empty suffix list.
        JSONArray suffixesJSONArray = jsonObject.optJSONArray("suffixes");
        if (suffixesJSONArray != null) {
            for (int index = 0; index < suffixesJSONArray.length(); ++index) {
                JSONObject suffixJSONObject = suffixesJSONArray.getJSONObject(index);
                // Each suffix entry needs value, id and weight. One incomplete entry makes the
                // whole parse fail.
                String value = suffixJSONObject.getString("value");
                int id = suffixJSONObject.getInt("id");
                int weight = suffixJSONObject.getInt("weight");
                suffixes.add(new ScoreInfo.ScoreValue(value, id, weight));
            }
        }
        if (kind == 1) {
            ArrayList<ScoreInfo.ScoreValue> values = new ArrayList<ScoreInfo.ScoreValue>();
            // Unlike suffixes, values is mandatory for kind 1: getJSONArray throws if it is
            // missing.
            JSONArray valuesJSONArray = jsonObject.getJSONArray("values");
            for (int index = 0; index < valuesJSONArray.length(); ++index) {
                JSONObject valueJSONObject = valuesJSONArray.getJSONObject(index);
                String value = valueJSONObject.getString("value");
                int id = valueJSONObject.getInt("id");
                int weight = valueJSONObject.getInt("weight");
                values.add(new ScoreInfo.ScoreValue(value, id, weight));
            }
            // The kind number is turned into the enum here: 1 maps to EKind.LIST together with the
            // ScoreInfoList subclass.
            ScoreInfo scoreInfo = new ScoreInfoList(ScoreInfo.EKind.LIST, typeId, name, suffixes, values);
            resultScoreTypeInfo = new ResultScoreTypeInfo(scoreInfo);

        } else if (kind == 2) {
            ArrayList<Integer> ranges = new ArrayList<>();
            // Kind 2 requires a ranges array of plain integers. For example, ranges [2, 3, 4]
            // becomes a list of those three Integers in the same order.
            JSONArray rangesJSONArray = jsonObject.getJSONArray("ranges");
            for (int index = 0; index < rangesJSONArray.length(); ++index) {
                // getInt throws JSONException if an element cannot be read as an int, which
                // rejects the whole reply.
                int range = rangesJSONArray.getInt(index);
                ranges.add(range);
            }
            ScoreInfo scoreInfo = new ScoreInfoRange(ScoreInfo.EKind.RANGES, typeId, name, suffixes, ranges);
            resultScoreTypeInfo = new ResultScoreTypeInfo(scoreInfo);
        }
        // Null for any kind other than 1 or 2, for example 0 or 3.
        return resultScoreTypeInfo;
    }

    @Override
    protected int getResponseCodeOk() {
        return HttpURLConnection.HTTP_OK;
    }
}
