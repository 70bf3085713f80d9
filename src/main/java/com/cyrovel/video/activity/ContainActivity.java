/*
 * Hosts a PackFragment in R.id.fr_contain and routes payment results to the matching payment
 * helper. onCreate reads the "index" extra, removes whatever fragment already sits in the
 * container, then adds and shows the chosen one. onActivityResult dispatches by request code and
 * then passes the result on to the base class.
 */
package com.cyrovel.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.BaseActivity;
import com.cyrovel.video.pay.AliBrivetor.AliBriveTor;
import com.cyrovel.video.pay.molpay.MolPayUtil;
import com.cyrovel.video.pay.paypal.PayPal;
import com.cyrovel.video.pay.brivetor.BriveTor;

public class ContainActivity extends BaseActivity{
    private Fragment fragmentArray[];

    private String TAG = "ContainActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contain);
        fragmentArray = new Fragment[] { new PackFragment() };
        // If the extra is missing, index is 0, which selects the PackFragment.
        int index = getIntent().getIntExtra("index",0);

        if (index >= 0 && index < fragmentArray.length) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(fragmentArray[index]);
            FragmentManager fm = getSupportFragmentManager();
            // Any fragment already in the container is removed in its own transaction, committed
            // with state loss allowed, so the new fragment does not stack on top of it.
            Fragment fragment = fm.findFragmentById(R.id.fr_contain);
            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
            }
            // The fragment is added only when it is not already added, because adding the same
            // fragment twice throws IllegalStateException.
            if (!fragmentArray[index].isAdded()) {
                fragmentTransaction.add(R.id.fr_contain, fragmentArray[index]);
            }
            fragmentTransaction.show(fragmentArray[index]).commit();
        }
    }

    @Override
    protected void changeLanguageEvent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code goes only to its own payment helper, together with the result code,
        // the data and this activity.
        Log.e(TAG, "onActivityResult: "+requestCode );
        // PayPal
        if(requestCode==201){
            PayPal.getInstance(this).payCallBack(requestCode,resultCode,data,ContainActivity.this);
        }
        // Brivetor
        if(requestCode==199){
            BriveTor.getInstance(this).payCallBack(resultCode,data,ContainActivity.this);
        }
        // Alipay via Brivetor
        if(requestCode==189){
            AliBriveTor.getInstance(this).payCallBack(resultCode,data,ContainActivity.this);
        }
        // MolPay results log the "transactionResult" extra and are then forwarded, with the
        // request code, to MolPayUtil.
        if(requestCode==9999){
            Log.e("MOLPAY", "MOLPay result = " + data.getStringExtra("transactionResult"));
            MolPayUtil.getInstance(this).payCallBack(requestCode, resultCode, data, ContainActivity.this);
        }
        // super is called after the dispatch, so the base activity still receives every result,
        // including unmatched codes.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
