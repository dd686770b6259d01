/*
 * Builds a login screen on LocationBaseActivity in which only the register link acts; the login
 * button is bound but has no branch in onClick. initRx builds an RxJava Observable that emits
 * "Hello", "Hi" and "Aloha" and then completes, plus a Subscriber that collects them. onStart
 * creates a fresh buffer and subscribes, the emissions arrive synchronously, and the joined text
 * ends up in the password field. onStop unsubscribes that subscriber.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.model.ResultData;
import com.ly.gjcar.driver.net.ResultCallback;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

public class Login__Activity extends LocationBaseActivity implements View.OnClickListener {

    private TextView registerText;
    private EditText phoneEdit;
    private EditText passEdit;
    private TextView loginText;
    
    private Observer<String> observer;
    Observable<String> observable;
    Subscriber<String> subscriber;
    
    private StringBuffer buffer;
    private TextView resultText;
    ResultCallback resultCallback;

    /**
     * Only wires the objects together; nothing is emitted until onStart subscribes.
     */
    private void initRx() {
        observer = new Observer<String>() {
            @Override
            public void onCompleted() {
                
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {

            }
        };

        subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {
                // The buffer is written to passEdit only on completion, not per value, so the
                // field changes once per subscription.
                passEdit.setText(buffer.toString());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                appendText(s);
            }

            // Each call appends to the buffer that onStart made, so after the three values
            // onCompleted writes "HelloHiAloha" into passEdit.
            public void appendText(String text) {
                buffer.append(text);
            }
        };

        // create() re-runs call() on each subscribe, so every subscription replays the same three
        // values.
        observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext("Hello");
                subscriber.onNext("Hi");
                subscriber.onNext("Aloha");
                subscriber.onCompleted();
            }
        });
    }
    

    @Override
    protected void initViews() {
        loginText = (TextView) findViewById(R.id.tv_login_up);
        registerText = (TextView) findViewById(R.id.tv_login_registered);
        phoneEdit = (EditText) findViewById(R.id.et_login_phone);
        passEdit = (EditText) findViewById(R.id.et_login_pass);
        loginText.setOnClickListener(this);
        registerText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the register link is handled; a tap on the login text falls through to default.
        switch (view.getId()) {
            case R.id.tv_login_registered:
                Intent intent = new Intent(Login__Activity.this, RegisteredOneActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // initViews runs before initRx, so passEdit is already bound when subscriber's onCompleted
        // writes to it.
        initViews();
        initRx();
        resultCallback = new ResultCallback<ResultData>() {
            @Override
            public void onResult(ResultData result) {
                resultText.setText("已封装：\n" + result.toString());
            }

            @Override
            public void onFinish() {
                Toast.makeText(Login__Activity.this, "onCompleted", Toast.LENGTH_SHORT).show();

            }
        };
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start with a fresh buffer; onStop unsubscribes this same subscriber instance.
        buffer = new StringBuffer();
        // Emission happens synchronously inside subscribe(), so the buffer is complete before
        // onStart returns.
        observable.subscribe(subscriber);
    }

    @Override
    protected void onStop() {
        super.onStop();
        subscriber.unsubscribe();
    }
}
