/*
 * Shows one transaction in detail from the PurchaseHistoryEntity passed as the "Items" extra. Its
 * purchased items are listed through PurchaseItemAdapter, and the order id, transaction id, date,
 * amount and promo rows are filled in. The contact button opens an email chooser to the
 * organisation's support address, or a configured default, with the order id in the subject.
 */
package com.galridex.reader.activity;

import app.adapters.PurchaseItemAdapter;

import app.util.SupportConfig;
import app.util.Utility;
import app.util.SessionManager;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.PurchaseHistoryEntity;
import com.galridex.reader.entities.PurchaseItemEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class PurchaseTransactionActivity extends AppCompatActivity{

    private void onBackClicked(View view) {
        onBackPressed();
    }
    /**
     * Only the address and subject are used; the body is empty and the chooser title is fixed.
     */
    private void sendSupportEmail(String email ,String subject, View v) {
        Utility.sendEmail(this,email,subject,"", "Complete action using");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        if(appLevel.needsRefresh()) {
            // FLAG_SECURE hides the screen from screenshots and recents when the application-level
            // check is true.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_purchase_transaction);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        Button contactUs = findViewById(R.id.contact_us_button);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(appLevel.getLocalizedString(R.string.order_summary, "order_summary"));
        }
        // Toolbar navigation does the same as the system back action.
        toolbar.setNavigationOnClickListener(view -> PurchaseTransactionActivity.this.onBackClicked(view));
        // The caller must put a Serializable PurchaseHistoryEntity under "Items"; the lines below
        // read from it directly.
        PurchaseHistoryEntity transItem = (PurchaseHistoryEntity) getIntent().getSerializableExtra("Items");
        ArrayList<PurchaseItemEntity> purchasedItems = transItem.getPurchasedItemsList();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        PurchaseItemAdapter adapter = new PurchaseItemAdapter(this,purchasedItems);
        recyclerView.setAdapter(adapter);
        TextView orderid = findViewById(R.id.order_id_view);
        TextView transactionid = findViewById(R.id.transaction_id_view);
        TextView date = findViewById(R.id.date_view);
        TextView amount = findViewById(R.id.amount_view);
        TextView promoCode = findViewById(R.id.promo_code_view);
        TextView promoDiscount = findViewById(R.id.promo_discount_view);

        orderid.setText(transItem.getOrderId());
        transactionid.setText(transItem.getTransactionId());

        // The stored date is parsed as a UTC timestamp with milliseconds and a literal Z, then
        // shown in the device's time zone with a 12-hour clock. A string that does not match
        // leaves the date view as laid out.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date nd = sdf1.parse(transItem.getDate());
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
            sdf2.setTimeZone(TimeZone.getDefault());
            String finalDate = sdf2.format(nd);
            date.setText(finalDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        amount.setText(transItem.getAmount());
        // A null or zero discount hides both promo rows. Otherwise the code and the Double's text
        // are shown, so a discount of 50 reads "50.0".
        if(transItem.getPromoDiscount() == null || transItem.getPromoDiscount() == 0) {
            findViewById(R.id.linear_layout5).setVisibility(View.GONE);
            findViewById(R.id.linear_layout6).setVisibility(View.GONE);
        } else {
            promoCode.setText(transItem.getPromoCode());
            promoDiscount.setText(transItem.getPromoDiscount().toString());
        }

        // contact us button
        String subject = "Enquiry for Order Id: " + transItem.getOrderId();
        // An empty organisation option falls back to SupportConfig.supportEmail.
        String supportEmail = SessionManager.getInstance(this).getOrganisationOptionString("supportEmailBCC");
        if(supportEmail.length() <= 0) {
            supportEmail = SupportConfig.supportEmail;
        }
        // Copied to a final local because supportEmail is reassigned, and the lambda can only
        // capture effectively final variables.
        final String email = supportEmail;
        contactUs.setOnClickListener(v -> PurchaseTransactionActivity.this.sendSupportEmail(email, subject, v));

    }

}
