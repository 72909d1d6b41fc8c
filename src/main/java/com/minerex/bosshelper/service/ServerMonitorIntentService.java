/*
 * Checks the health of the backend, retrying up to five times, and posts a notification if it is
 * still unhealthy. It reads the saved company token, user name and password from tray preferences,
 * then runs four checks: an HTTP request to the message server, a loginForH5 call and how long it
 * takes, and a raw TCP login handshake. Each check records its result in one of four instance
 * flags. The loop stops as soon as all four flags are 1. Any flag still 0 after the last attempt
 * is listed in the notification text.
 */
package com.minerex.bosshelper.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.meedoon.smarttalk.config.UrlConstant;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.MD5;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.util.TypeTransUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ServerMonitorIntentService extends IntentService{

    /**
     * Each flag only moves from 0 to 1 while an intent is handled and never drops back, so checks
     * that passed in different attempts still add up to success.
     */
    private int msgLoginState = 0; // 0未检测  1成功
    private int loginState = 0;
    private int socketConnectState = 0;
    private int networkDelayState = 0;



    public ServerMonitorIntentService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // each intent checks afresh; states of an earlier intent don't count
            msgLoginState = 0;
            loginState = 0;
            socketConnectState = 0;
            networkDelayState = 0;
            TrayPreferencesUtil prefsUtil = TrayPreferencesUtil.getInstance(this);
            String companyToken = prefsUtil.getString("CompanyToken", null);
            String pwd = prefsUtil.getString("Password", null);
            String userName = prefsUtil.getString("UserName", null);

            boolean serverState = false;
            // There are at most five attempts, with a 10 s sleep before every attempt after the
            // first, so the sleeps alone add up to 40 s on this worker thread.
            for(int i=0;i<5;i++){

                if(i!=0){
                    Thread.sleep(10000);
                }
                // 消息服务器检测
                try{
                Request request = new Request.Builder()
                        .url(UrlConstant.ACCESS_MSG_ADDRESS)
                        .build();
                Call call = VagiHttpPost.okHttpClient.newCall(request);
                Response response = call.execute();
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    if(code == 0){
                        LogUtils.log("msg server success");
                        msgLoginState = 1;
                    }
                }
                response.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
                // 业务服务器检测  h5登录接口
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("companyToken", companyToken));
                params.add(new BasicNameValuePair("telephone", userName));
                params.add(new BasicNameValuePair("password", MD5.getMD5(pwd)));
                // The timing covers only the sendMessage round trip. The delay flag is set only
                // when that login also succeeds: 2500 ms sets it, while 3000 ms or a failed login
                // leaves it at 0.
                long start = System.currentTimeMillis();
                String resultStr = VagiHttpPost.sendMessage("loginForH5", params);
                long end = System.currentTimeMillis();
                if(!StringUtils.isStrEmpty(resultStr)){
                    ActionResult ar = new ActionResult(resultStr, "");
                    if (ar.isActionSucess()) {
                        LogUtils.log("login for h5 success");
                        loginState = 1;
                        // 登录延迟小于3s
                        if (end - start < 3000) {
                            networkDelayState = 1;
                        }
                    }
                }

                // socket 检测
                try{
                    // 构造37字节byte数组
                    byte[] head = new byte[37];

                    // 0-0  0xa1
                    head[0] = (byte) 0xa1;

                    // 1-4  用户ID
                    byte[] userIdBytes = TypeTransUtil.intToBytes(Integer.parseInt(GlobalConfig.USERBEAN_INFO.getUserId()));
                    // A user id that does not parse as an int throws NumberFormatException. The
                    // catch below then swallows it and the socket flag stays 0.
                    System.arraycopy(userIdBytes, 0, head, 1, 4);

                    // 5-36 password
                    byte[] nbyte = MD5.getMD5(pwd+1).getBytes();
                    // The copy length is the digest string's byte length, so it fits only if that
                    // is at most 32 bytes. The digest is taken of the password with the character
                    // "1" appended by string concatenation.
                    System.arraycopy(nbyte, 0, head, 5, nbyte.length);

                    // 连接服务器
                    try (Socket sendSck = new Socket(VagiHttpPost.serverDomain, VagiHttpPost.tcpPort)) {
                        // With the 3 s read timeout, a server that does not reply makes read
                        // throw. The catch below swallows that, so the flag stays 0 for this
                        // attempt.
                        sendSck.setSoTimeout(3000);
                        OutputStream os = sendSck.getOutputStream();
                        os.write(head);
                        os.flush();
                        // Half-closing the output tells the server the 37-byte request is complete
                        // while the reply can still be read.
                        sendSck.shutdownOutput();

                        // 服务器应答
                        InputStream is = sendSck.getInputStream();
                        byte[] ba = new byte[16];
                        // Reads until the server closes the stream, refilling ba from index 0 each
                        // time. Any read whose first two bytes are 0xa2 and then 0 or 1 sets the
                        // socket flag.
                        while (is.read(ba) != -1) {
                            // 校验位为0或者1，认为登录成功
                            if(ba[0] == (byte) 0xa2 && (ba[1] == 0 || ba[1] == 1)){
                                socketConnectState = 1;
                            }
                        }
                        is.close();
                        os.close();
                        sendSck.close();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                // All four flags must be 1 to skip the notification; the delay flag depends on the
                // login flag in the same attempt.
                if(msgLoginState == 1 && loginState ==1 && socketConnectState == 1 && networkDelayState == 1){
                    serverState = true;
                    break;
                }
            }

            // 服务器出现问题，推送消息
            if(!serverState){
                // pos numbers each failed item in order, with no separator between items. For
                // example, if only the login fails, the delay check fails too, and the text
                // becomes "1,服务器出现异常2,登录延迟超过3秒".
                int pos = 1;
                StringBuilder sb = new StringBuilder();
                if(msgLoginState != 1){
                    sb.append(pos);
                    sb.append(",");
                    pos++;
                    sb.append("消息服务异常");
                }
                if(loginState != 1){
                    sb.append(pos);
                    sb.append(",");
                    pos++;
                    sb.append("服务器出现异常");
                }
                if(socketConnectState != 1){
                    sb.append(pos);
                    sb.append(",");
                    pos++;
                    sb.append("Socket服务出现异常");
                }
                if(networkDelayState != 1){
                    sb.append(pos);
                    sb.append(",");
                    pos++;
                    sb.append("登录延迟超过3秒");
                }

                // 发送通知
                NotificationCompat.Builder n = new NotificationCompat.Builder(this);
                n.setContentTitle(getString(R.string.app_name));
                n.setContentText(sb.toString());
                n.setSmallIcon(R.drawable.msg_icon);
                n.setTicker("服务器运行异常");
                n.setWhen(System.currentTimeMillis());
                n.setDefaults(Notification.DEFAULT_ALL);

                NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancelling id 1002 first makes a repeat failure alert again instead of silently
                // updating the earlier notification. FLAG_INSISTENT keeps the sound repeating
                // until the user cancels or opens it.
                nm.cancel(1002);
                Notification notification = n.build();
                notification.flags |= Notification.FLAG_INSISTENT;
                nm.notify(1002, notification);
            }

        } catch (Exception e) {
            // Exceptions thrown outside the inner catches, such as from preferences, the sleep or
            // the login call, end handling here, and no notification is posted.
            e.printStackTrace();
        }
    }
}
