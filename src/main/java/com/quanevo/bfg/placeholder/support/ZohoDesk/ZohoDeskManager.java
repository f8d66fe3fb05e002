package com.quanevo.bfg.placeholder.support.ZohoDesk;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ui.LoginFragment;
import com.quanevo.cc5.R;
import com.zoho.desk.asap.ZDPortalHome;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZDPortalTicketsAPI;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.asap_tickets.ZDPortalSubmitTicket;
import com.zoho.desk.asap.livechat.ZDPortalLiveChat;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZohoDeskManager {

    private static ZohoDeskManager instance;

    public static ZohoDeskPortalSDK getApiProvider(){return apiProvider;}

    public static ZohoDeskPortalSDK apiProvider;

    private static final String TAG = "ZohoDeskManager";
    private final Context mContext;

    private ZohoDeskManager() {
        // Получаем контекст приложения
        mContext = App.getApp().getApplicationContext();
        // Получаем или создаем экземпляр ZohoDeskPortalSDK
        apiProvider = ZohoDeskPortalSDK.getInstance(mContext);
        // Инициализируем SDK с необходимыми параметрами
        apiProvider.initDesk(
                0L,
                "YOUR_ZOHO_APP_ID",
                ZohoDeskPortalSDK.DataCenter.EU
        );
        // Чат домашнего экрана (карточка gc) открывается только после init
        ZDPortalLiveChat.init(mContext);
        // Начинаем слушать событие создания тикета
        setCreateTicketCallback();
    }

    // Метод получения экземпляра класса (Singleton)
    public static synchronized ZohoDeskManager getInstance() {
        if (instance == null) {
            instance = new ZohoDeskManager();
        }
        return instance;
    }

    // Обработка события создания тикета
    private void setCreateTicketCallback() {
        ZDPortalSubmitTicket.setCreateTicketCallback(new ZDPortalCallback.CreateTicketCallback() {
            @Override
            public void onTicketCreated(Ticket ticket) {
                // Действия при успешном создании тикета
                // Загружаем вложения, например, файл сохранения; комментарий к тикету
                // добавляется, когда оба вложения получили свои ID
                pendingTicket = ticket;
                ID_saveData = null;
                ID_infoJson = null;
                UploadAttachments();
            }

            @Override
            public void onException(ZDPortalException e) {
                // Обрабатываем исключение при создании тикета
                Log.e(TAG, "Ошибка при создании тикета: " + e.getMessage());
            }
        });
    }
    //////////////////////////////////////////////////////////////////////////////////
    // Переменная для хранения ID загруженного файла
    public String ID_saveData;
    public String ID_infoJson;
    // сохранение путей при вызове Show()
    public String jsonParamsPath;
    public String saveProfilePath;

    // Тикет, ждущий ID обоих вложений
    private Ticket pendingTicket;

    private void commentWhenUploaded() {
        if (pendingTicket != null && ID_saveData != null && ID_infoJson != null) {
            Ticket ticket = pendingTicket;
            pendingTicket = null;
            processTicketCreation(ticket);
        }
    }

    // Метод для обработки создания тикета
    private void processTicketCreation(Ticket ticket) {
        String content = "SaveData";
        HashMap<String, Object> commentData = new HashMap<>();
        List<String> attachmentIds = new ArrayList<>();
        // Добавляем ID вложений в массив
        attachmentIds.add(ID_saveData);
        attachmentIds.add(ID_infoJson);
        // Устанавливаем текст комментария
        commentData.put("content", content);
        // Добавляем массив ID вложений к данным комментария
        commentData.put("attachmentIds", attachmentIds);
        // Добавляем комментарий к созданному тикету
        ZDPortalTicketsAPI.addComment(new ZDPortalCallback.TicketCommentCallback() {
            @Override
            public void onTicketComment(TicketComment ticketComment) {
            }

            @Override
            public void onException(ZDPortalException e) {
                // Обрабатываем исключение при добавлении комментария
                Log.e(TAG, "Ошибка при добавлении комментария: " + e.getMessage());
            }
        }, ticket.getId(), commentData,null,true);

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //публичный метод для вызова саппорта (Показываем диалоговое окно)
    public static void show(String jsonFields, String savePath)
    {
        //Обьявляем об изменении в синглтоне;
        getInstance().saveProfilePath = savePath;

        //создаём JsonObject и заполняем даннами (Модель, версия ОС, имя игры, ID приложения, версия игры, SDK , размер экрана) и пишем его в info.json
        try {
            JSONObject jsonObj = new JSONObject(jsonFields);
            jsonObj.put("Device", Build.BRAND + " " + Build.MODEL);
            jsonObj.put("OS_Version", Build.VERSION.RELEASE);
            jsonObj.put("Game_Name", GameActivity.getGameActivity().getGameName());
            jsonObj.put("AppID","com.example.sl1.free2play");
            jsonObj.put("Game_Version","41(1.0.41)" );
            jsonObj.put("TargetPlatformSDK",Build.VERSION.SDK_INT);
            jsonObj.put("Resolution", getScreenResolution(GameActivity.getGameActivity()));
            // берём папку сэйва из полного пути и кладём рядом info.json
            String[] pathParts = savePath.split("/");
            getInstance().jsonParamsPath = String.join("/", Arrays.copyOf(pathParts, pathParts.length - 1)) + "/info.json";
            PrintWriter out = new PrintWriter(getInstance().jsonParamsPath, "UTF-8");
            out.println(jsonObj .toString());
            out.close();
        } catch (JSONException | IOException e) {
            e.printStackTrace();

        }

        //открывает диалоговое окно
        GameActivity.getGameActivity().showZohodesk();
    }

    // Метод для получения разрешения экрана
    private static String getScreenResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            return "{" + width + "," + height + "}";
    }

    //загружает файл сохранения и info.json, в коллбэках сохраняются их идентификаторы
    public void UploadAttachments(){
        UploadSaveData();
        UploadInfoJson();
    }
    private void UploadSaveData() {
        ZDPortalTicketsAPI.uploadAttachment(new ZDPortalCallback.UploadAttachmentCallback() {
            @Override
            public void onAttachmentUploaded(ASAPAttachmentUploadResponse response) {
                // Обработка успешной загрузки вложения
                ID_saveData = response.getId(); // Получаем ID загруженного файла
                commentWhenUploaded();
                Log.d("ZOHOAUTH", "onAttachmentUploaded");
            }

            @Override
            public void attachProgress(float progress) {
                // Отслеживание прогресса загрузки файла
                Log.d("ZOHOAUTH", "attachProgress");
            }

            @Override
            public void onException(ZDPortalException e) {
                // Обработка ошибки при загрузке файла
                Log.d("ZOHOAUTH", e.getMessage() + " " + e.getErrorMsg() + " " + e.getErrorCode());
            }
        }, new File(saveProfilePath), null);
    }
    private void UploadInfoJson() {
        ZDPortalTicketsAPI.uploadAttachment(new ZDPortalCallback.UploadAttachmentCallback() {
            @Override
            public void onAttachmentUploaded(ASAPAttachmentUploadResponse response) {
                // Обработка успешной загрузки вложения
                ID_infoJson = response.getId(); // Получаем ID загруженного файла
                commentWhenUploaded();
                Log.d("ZOHOAUTH", "onAttachmentUploaded");
            }

            @Override
            public void attachProgress(float progress) {
                // Отслеживание прогресса загрузки файла
                Log.d("ZOHOAUTH", "attachProgress");
            }

            @Override
            public void onException(ZDPortalException e) {
                // Обработка ошибки при загрузке файла
                Log.d("ZOHOAUTH", e.getMessage() + " " + e.getErrorMsg() + " " + e.getErrorCode());
            }
        }, new File(jsonParamsPath), null);
    }
    private LoginFragment loginFragment = null;
    public void registerOrLogin(FragmentActivity activity) {
        // Проверяем, вошел ли пользователь в систему
        if (!getApiProvider().isUserSignedIn()) {
            // Если пользователь не вошел, показываем окно входа
            showLoginFragment(activity);
        } else {
            // Если пользователь вошел, показываем портал (файлы загружаются к созданному тикету)
            ZDPortalHome.show(activity);
        }
    }

    // Метод для регистрации и входа с использованием JWT-токена
    public void registerUserWithJWT(String jwtToken) {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Показываем progressBar через GameActivity
                GameActivity.getGameActivity().showProgressBar();
            }
        });

        apiProvider.loginWithJWTToken(jwtToken, new ZDPortalCallback.SetUserCallback() {
            @Override
            public void onUserSetSuccess() {
                // Успешный вход
                Log.d("ZOHOAUTH", "onUserSetSuccess");
                ZDPortalHome.show(GameActivity.getGameActivity());

                //скрываем progressBar через GameActivity
                GameActivity.getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.getGameActivity().hideProgressBar();
                    }
                });
            }

            @Override
            public void onException(ZDPortalException e) {
                // Sign-in failed: log it and hide the progress bar
                Log.e("ZOHOAUTH", "JWT sign-in failed: " + e.getMessage());
                GameActivity.getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.getGameActivity().hideProgressBar();
                    }
                });
            }
        });
    }

    // Метод для показа LoginFragment
    private void showLoginFragment(FragmentActivity activity) {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, loginFragment); // Заменяем контейнер на LoginFragment
        transaction.addToBackStack(null); // Добавляем в историю навигации
        transaction.commit();
    }
}
