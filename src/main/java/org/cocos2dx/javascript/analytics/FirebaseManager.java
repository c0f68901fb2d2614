/*
 * Keeps per-install login statistics in SharedPreferences and attaches them to Firebase Analytics
 * events, and also sends JSON POST requests. init must run first: it stores the activity and the
 * "appSetting" preferences, then rebuilds the login record and uid that logEvent and sendLog
 * attach to every event. Login state is held as one comma-separated preference string, "login". It
 * is parsed into first-day midnight, first login time, last login time, login-day count and a
 * 30-bit day table, then rewritten on every init.
 */
package org.cocos2dx.javascript.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.internal.partials.Cocos2DNetworkBridge;
import com.zifun.tripeaks.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.cocos2dx.javascript.util.Utils;

public class FirebaseManager{
    static public FirebaseManager instance = new FirebaseManager();
    /**
     * Random per-install id, loaded or created in initLoginData and sent with every event.
     */
    static public int uid = 0;

    private Activity _client = null;
    private SharedPreferences sharedPreferences;

    public void init(Activity client){
        _client = client ;
        sharedPreferences =client.getSharedPreferences("appSetting", Context.MODE_PRIVATE);
        initLoginData();
    }

    public void setUID(String server){
        setString("serverUID",server);
    }
    // 首次登录日期、首次登录时间、登录天数、30天签到表
    private String[] userLoginData = new String[]{"","","",""};
    private void initLoginData(){
        long firstLogDate = 0;
        long firstLogTime = 0;
        long lastLogTime = 0;
        long continueLoginDays = 0;
        long logIn30Table =0;
        //日期
        Date current = new Date();
        long todayTime = current.getTime();
        //解析DB数据
        String[] times = getString("login","0,0,0,0,0").split(",");
        int i=0;
        while(i<times.length){
            switch (i){
                case 0:firstLogDate = Long.parseLong(times[i]);break;
                case 1:firstLogTime = Long.parseLong(times[i]);break;
                case 2:lastLogTime = Long.parseLong(times[i]);break;
                case 3:continueLoginDays = Long.parseLong(times[i]);break;
                case 4:logIn30Table = Long.parseLong(times[i]);break;
            }
            i++;
        }
        //更新DB数据，第一次登陆
        if(firstLogDate == 0){
            // The deprecated Date(year, month, day) constructor gives local midnight of today, so
            // firstLogDate marks the start of the first day, not the login moment.
            firstLogDate = new Date(current.getYear(),current.getMonth(),current.getDate()).getTime();
            firstLogTime = todayTime;
            lastLogTime = todayTime;
            continueLoginDays = 1;
            // Bit 29 stands for the first day. Later days fill bits below it, counting down from
            // 28.
            logIn30Table = 1 << 29;
        } else {
            Date last = new Date(lastLogTime);
            // Runs only when today's formatted date differs from the last login's, so several
            // launches on one day count once.
            if(!Utils.dateFormat(current).equals(Utils.dateFormat(last))){
                lastLogTime = todayTime;
                // Whole days since the first day's midnight, rounded so that a daylight-saving day
                // of 23 or 25 hours still counts as one.
                int days = (int)Math.round((new Date(current.getYear(),current.getMonth(),current.getDate()).getTime() - firstLogDate)/(24*60*60*1000.0));
                // Adds one for each new calendar day with a login, whether or not the days are
                // consecutive.
                continueLoginDays += 1;
                int bit = 29 - days;
                // Only days 1 to 29 after the first day set a bit. For example, a login 2 days
                // after the first gives bit 27, so the table gains 1 << 27. A login 29 days after
                // gives bit 0, and later logins leave the table unchanged.
                if(bit >= 0 && bit < 29){
                    logIn30Table |= 1 << bit;
                }
            }
        }
        setString("login",firstLogDate+","+firstLogTime+","+lastLogTime+","+continueLoginDays+","+logIn30Table);
        //构造返回数据
        userLoginData[0] = Utils.dateFormat(new Date(firstLogTime),true); //日期
        // The offset in milliseconds from the first day's midnight to the first login, so the
        // first login's time of day.
        userLoginData[1] = Utils.timeFormat(firstLogTime-firstLogDate,true,true);//时间
        userLoginData[2] = continueLoginDays + ""; //连续
        userLoginData[3] = logIn30Table + "";//30天
        uid = getInt("uid",0);
        if(uid == 0){
            // A random value in [0, Integer.MAX_VALUE), saved so later launches reuse it.
            uid = (int)Math.floor(Math.random()*Integer.MAX_VALUE);
            setInt("uid",uid);
        }
    }


    /**
     * info must be comma-separated key,value pairs. Java evaluates the two i++ from left to right,
     * so "a,1,b,2" puts a="1" and b="2", each value as a string. The uid, version and login fields
     * are then added under fixed keys, so a pair with one of those keys is overwritten.
     */
    public void logEvent(String eventName, String info){
        Bundle param=new Bundle();
        String[] infos = null;
        if(info != null && info.length() > 0){
            infos = info.split(",");
            int i =0;
            while(i < infos.length){
                param.putString(infos[i++],infos[i++]);
            }
        }
        param.putInt("uid",uid);
        param.putString("VERSION",_client.getString(R.string.versionName));
        //date
        param.putString("FirstDate",userLoginData[0]);
        param.putString("FirstTime",userLoginData[1]);
        param.putInt("Days",Integer.parseInt(userLoginData[2]));
        param.putInt("Day30",Integer.parseInt(userLoginData[3]));
        FirebaseAnalytics.getInstance(_client).logEvent(eventName, param);
    }

    public String getString(String key,String def){
        return sharedPreferences.getString(key,def);
    }

    public void setString(String key,String value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.apply();
    }

    public int getInt(String key,int def){
        return sharedPreferences.getInt(key,def);
    }

    public void setInt(String key,int value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    /**
     * Unlike setInt, which uses apply, commit writes to disk before returning.
     */
    public void setIntCommit(String key,int value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public void sendLog(int level, int types, int sMovs, long rTime, int endM, String runItems, boolean isFirst, String result, long eTime){
        Bundle param=new Bundle();
        param.putInt("uid",uid);
        // The level is sent shifted down by 1000, so level 1005 is logged as 5.
        param.putInt("level",level-1000);
        param.putString("items",runItems);
        // A types value of 0 sends play, crash and result; any other value sends only the moves
        // count.
        if(types==0){
            param.putInt("play",isFirst?1:0);
            param.putInt("crash",sMovs);
            param.putString("result",result);
        }else{
            param.putInt("moves",endM);
        }
        // Integer division by 1000, so 65400 becomes 65.
        param.putLong("keep",eTime/1000);
        param.putLong("beginTime",rTime);
        Date end = new Date();
        param.putLong("endTime",end.getTime());
        param.putString("VERSION",_client.getString(R.string.versionName));
        //date
        param.putString("FirstDate",userLoginData[0]);
        param.putString("FirstTime",userLoginData[1]);
        param.putInt("Days",Integer.parseInt(userLoginData[2]));
        param.putInt("Day30",Integer.parseInt(userLoginData[3]));
        FirebaseAnalytics.getInstance(_client).logEvent("game_log", param);
    }

    /**
     * POSTs an optional JSON body and returns the response lines joined without line breaks. Any
     * exception, including a non-HTTPS URL failing the cast, is printed and gives null.
     */
    public String httpsRequest(String requestUrl,String jsonStr){
        try
        {
            URL url = new URL(requestUrl);
            HttpsURLConnection httpUrlConn = (HttpsURLConnection) url.openConnection();

            httpUrlConn.setDoOutput(true);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            // 设置请求方式（GET/POST）
            httpUrlConn.setRequestMethod("POST");
            httpUrlConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // 当有数据需要提交时
            if (null != jsonStr) {
                OutputStream outputStream = Cocos2DNetworkBridge.urlConnectionGetOutputStream(httpUrlConn);
                // 注意编码格式，防止中文乱码
                outputStream.write(jsonStr.getBytes("UTF-8"));
                outputStream.close();
            }

            // 将返回的输入流转换成字符串
            InputStream inputStream = Cocos2DNetworkBridge.urlConnectionGetInputStream(httpUrlConn);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String str = null;
            StringBuffer buffer = new StringBuffer();
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
            bufferedReader.close();
            inputStreamReader.close();
            // 释放资源
            inputStream.close();
            Cocos2DNetworkBridge.httpUrlConnectionDisconnect(httpUrlConn);
            return buffer.toString();
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike httpsRequest, it applies a 5-second read timeout and returns a body only for HTTP
     * 200. Any other status gives null. An exception also gives null, after showing its text in a
     * dialog.
     */
    public String httpRequest(String url, String parm) {
        String result = null;
        try{
            URL realUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)realUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(5000);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.connect();
            DataOutputStream dos=new DataOutputStream(Cocos2DNetworkBridge.urlConnectionGetOutputStream(conn));
            // parm is sent as UTF-8, the charset that the header names.
            dos.write(parm.getBytes("UTF-8"));
            dos.flush();
            dos.close();
            int resultCode = Cocos2DNetworkBridge.httpUrlConnectionGetResponseCode(conn);
            if(resultCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = Cocos2DNetworkBridge.urlConnectionGetInputStream(conn);
                // The response is decoded with the platform default charset, because no charset is
                // given here.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String lines;
                while ((lines = reader.readLine()) != null) {
                    buffer.append(lines);
                }
                inputStream.close();
                reader.close();
                result=buffer.toString();
            }
            Cocos2DNetworkBridge.httpUrlConnectionDisconnect(conn);
        } catch(Exception e) {
            tipDialog(e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The dialog is built inside runOnUiThread, so callers on any thread can use it. It cannot be
     * cancelled, so only its "ok" button closes it.
     */
    private void tipDialog(String message) {
        _client.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_client);
                dialogBuilder.setTitle("test");
                dialogBuilder.setMessage(message);
                dialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setCancelable(false);
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });
    }
}
