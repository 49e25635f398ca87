/*
 * Lets a user compose a new message, which is either a question with a chosen answer type, an
 * approval or a task, and stores it through Global.trakdDB. Draft state lives in the "MessageData"
 * SharedPreferences. onCreate reads the launch extras, Initialize restores a draft or a repeated
 * message from prefs, and the pickers and ClickListener write choices back as the user works. The
 * submit branch validates and writes the final values, then storeandSyncData turns them into local
 * rows, queues file uploads, starts the service and opens MessagesTabs. Recipients come from the
 * static Global.userids and Global.ccUsrSet sets. Those sets are read in onResume and at submit.
 */
package com.velranex.trackd.Messaging;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.MessagingNew.UsersforNewmesage;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMessage extends AppCompatActivity {
    Toolbar toolbar;
    TextView tvmenuselected;
    RelativeLayout rellaylistener;
    LinearLayout linlay;
    TextView tvselecteddateTime, tvduedate, tvQheader, tvselecttype, tvsubmit, tvfilepath, tvtxtattrefdoc, tvheader;
    TextView tvimageupload, tvnoanswerrequired, tvapprovalhead, tvapprovalopt, tvtaskhead, tvtaskopt, tvselectresponse;
    EditText etqstncontent;
    RelativeLayout relimage,selectqtype;
    LinearLayout laycross;
    LinearLayout linlayusers;
    ImageView playsend;
    RelativeLayout btnattach,layoutfilereqtask,relmultichoice;
    CheckBox cbprivate, cbImgreqtask, cbanyfiletask, cbimgreq1, cbImgreq2, cbanyfile1, cbanyfile2;
    TextView tvnumber, tvdate, tvdateandtime, tvrefdoc, tvattheader, tvtext,tvselecteddusers,tvqstn,tvqstnmultichoice;
    TextView tvMultichoicesingleselect, tvMultichoiceselect, tvselectusers,tvmoreoptions;
    private static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Draft store shared by every step. Each setter commits at once, and onBackPressed and a
     * successful save clear the whole file.
     */
    SharedPreferences prefs;
    /**
     * isgroup holds the launch mode taken from the extras ("repeat", "independent" or another
     * value). receiverid and groupid are read from the extras only in the last case, and
     * storeandSyncData writes groupid only when isgroup is "true". typeofqstn holds "question",
     * "approval" or "task" once a kind is chosen.
     */
    String receiverid, isgroup, groupid,typeofqstn;
    Dialog dialog,removedialog;
    ImageView ivcloseremovedialog,ivback,ivdialogclose, ibcrossfiled;
    LinearLayout ll_normalquestionslayout,ll_Multichoice,layshowmoreoptions,layoutmoreoptions;
    RelativeLayout firstattachrl,secondattachrl,thirdattachurl;
    LinearLayout parent;
    Button btnaddrow;

    EditText etoptionstatic;
    List<Integer> list;
    Random rand;
    /**
     * Maps each removable option row's tag (the value of count when the row was made) to its
     * EditText. The fixed last option field is kept outside this map, in etoptionstatic, and
     * submit appends it after the mapped rows.
     */
    HashMap<Integer, EditText> edmap;
    LinkedList<Integer> linkids;
    /**
     * True while one of the question layout's attachment boxes is checked. Submit uses filetype
     * instead of filetypefortask only when this is true and the kind is "question".
     */
    boolean cb;
    Global global;
    /**
     * Tag source for option rows. multichoicepopulator increments it before use, so after a reset
     * to 0 the first row gets tag 1.
     */
    int count = 0;
    /**
     * The row most recently inflated by multichoicepopulator, kept together with recentag so the
     * fixed field's cross button can pull that row's text back into the fixed field.
     */
    LinearLayout recentchildlayout;

    int recentag;
    String recentAddedoption;
    ArrayList<String> filePaths = new ArrayList<>();
    boolean isRepeat = false;
    /**
     * Which reference slot (1 to 3) the next picked file goes to. 0 means no slot was chosen, and
     * setImageRefattachedText then ignores the result.
     */
    Integer attachementTypePos = 0;
    /**
     * Answer type saved as "responsetype": "text", "number", "date", "datetime", "radio" or
     * "checkbox". An empty value blocks a question at submit.
     */
    String responseType = "", path2;
    /**
     * 1 means an image is required and 2 means any file, as written to "attachmentTypes" ("cam" or
     * "any"). filetype belongs to the question layouts, and filetypefortask belongs to the task
     * checkboxes.
     */
    int filetype= 0,filetypefortask = 0;
    LinearLayout relSubmit;
    /**
     * Set by the task attachment checkboxes. It makes "imagereq" true for any message kind at
     * submit.
     */
    boolean cbtask;

    ImageView refattach1,refattach2,refattach3;
    TextView refattachtext1,refattachtext2,refattachtext3,tvchange,tvremove;
    /**
     * Used only when repeating a message: the saved "attachment" JSON is parsed into
     * SelectedFileblobUrl so that its entries can refill the slots.
     */
    JSONArray SelectedFileblobUrl,Selectedfilepath;

    /**
     * Per-slot state for the three reference attachments. The blob URL marks a slot as filled, and
     * the path is the local file queued for upload. Null or empty means the slot is free, which is
     * what the slot click handlers and submit test.
     */
    String SelectedFileblobUrl1,SelectedFileblobUrl2,SelectedFileblobUrl3,
            Selectedfilepath1,Selectedfilepath2,Selectedfilepath3;

    private Point mSize;//actual screen size

    /**
     * Binds the toolbar views, reads the launch extras, then runs Initialize and attaches click
     * handlers. prefs, typeofqstn and isRepeat must be set before Initialize, because Initialize
     * branches on all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);

        toolbar=findViewById(R.id.toolbar_newmsg);

        setSupportActionBar(toolbar);

        global = new Global(this);

        tvmenuselected = toolbar.findViewById(R.id.menuSelected);
        rellaylistener = toolbar.findViewById(R.id.rellaylistener);
        layshowmoreoptions=findViewById(R.id.layshowmoreoptions);
        layoutmoreoptions=findViewById(R.id.layoutmoreoptions);
        tvmoreoptions=findViewById(R.id.tvmoreoptions);
        tvmoreoptions.setTypeface(global.typefacebold);

        playsend = toolbar.findViewById(R.id.playsend);
        playsend.setVisibility(View.GONE);
        firstattachrl=findViewById(R.id.firstattachrl);
        secondattachrl=findViewById(R.id.secondattachrl);
        thirdattachurl=findViewById(R.id.thirdattachrl);

        refattach1=findViewById(R.id.refattach1);
        refattach2=findViewById(R.id.refattach2);
        refattach3=findViewById(R.id.refattach3);

        refattachtext1=findViewById(R.id.refattachtext1);
        refattachtext2=findViewById(R.id.refattachtext2);
        refattachtext3=findViewById(R.id.refattachtext3);

        // Opened before Initialize, which restores the label, private flag and repeat data from
        // this file.
        prefs = getSharedPreferences("MessageData", MODE_PRIVATE);
        // The kind chosen on the screen that opened this one; none opens a plain message.
        typeofqstn = getIntent().getExtras().getString("questiontype", "");
        SelectedFileblobUrl=new JSONArray();
        Selectedfilepath=new JSONArray();

        isgroup = getIntent().getExtras().getString("isgroup");
        // "repeat" reloads a previous message from prefs. It has no target ids, because
        // storeandSyncData only writes groupid when isgroup is "true".
        if (isgroup.equals("repeat")) {
            groupid = "";
            receiverid = "";
            typeofqstn=getIntent().getExtras().getString("questiontype");
            isRepeat = true;
        } else if (isgroup.equals("independent")) {
            groupid = "";
            receiverid = "";

            layoutmoreoptions.setVisibility(View.VISIBLE);
            Global.userids = new HashSet<String>();
            Global.ccUsrSet= new HashSet<String>();

            layshowmoreoptions.setVisibility(View.GONE);
        } else {
            groupid = getIntent().getExtras().getString("groupid");
            receiverid = getIntent().getExtras().getString("receiverid");
        }

        // Slots 2 and 3 stay hidden until the slot before them gets a file;
        // setImageRefattachedText reveals the next one.
        secondattachrl.setVisibility(View.INVISIBLE);
        thirdattachurl.setVisibility(View.INVISIBLE);

        Initialize();

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);


        Display display = getWindowManager().getDefaultDisplay();
        mSize=new Point();
        display.getSize(mSize);

        selectqtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });
        // A free slot opens the file type chooser and marks itself as the target; a filled slot
        // offers change or remove instead. The pick result arrives later in onActivityResult, so
        // setting attachementTypePos after the chooser is shown still happens in time.
        firstattachrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectedFileblobUrl1==null || SelectedFileblobUrl1.isEmpty()){
                    loadAttachmentDialog();
                    attachementTypePos = 1;
                }else {
                    displayremovedialog(1);
                }
            }
        });
        secondattachrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectedFileblobUrl2==null ||SelectedFileblobUrl2.isEmpty()){
                    loadAttachmentDialog();
                    attachementTypePos = 2;
                }else {
                    displayremovedialog(2);
                }
            }
        });
        thirdattachurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectedFileblobUrl3==null || SelectedFileblobUrl3.isEmpty()){
                    loadAttachmentDialog();
                    attachementTypePos = 3;
                }else {
                    displayremovedialog(3);
                }
            }
        });

        // Opens the same chooser as loadAttachmentDialog but does not set attachementTypePos. A
        // file picked here therefore goes to whichever slot was targeted last, or is dropped while
        // that value is still 0.
        btnattach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewMessage.this);
                builder.setTitle(getResources().getString(R.string.attachment));
                builder.setMessage(getResources().getString(R.string.selecttypeofattchment));
                builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.photovideo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AlertDialog.Builder builder6=new AlertDialog.Builder(NewMessage.this);
                        builder6.setTitle(getResources().getString(R.string.Selectmediatype));
                        builder6.setPositiveButton("Image", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_PICK);
                                i.setType("image/*");
                                i.setAction(Intent.ACTION_GET_CONTENT);
                                // Image and video picks share request code 289 and are handled the
                                // same way in onActivityResult. The only difference is the MIME
                                // filter.
                                startActivityForResult(Intent.createChooser(i,"Select Image"),289);
                                dialog.dismiss();
                            }
                        });
                        builder6.setNegativeButton("Video", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_PICK);
                                i.setType("video/*");
                                i.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(i,"Select Image"),289);
                                dialog.dismiss();
                            }
                        });
                        builder6.show();

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.document), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(NewMessage.this, NormalFilePickActivity.class);
                        intent.putExtra("MaxNumber", 1);
                        intent.putExtra("isNeedFolderList", false);
                        // Limits the file picker to these suffixes and to one file, which matches
                        // the single-file check in onActivityResult.
                        intent.putExtra("Suffix", new String[]{"xlsx", "xls", "doc", "dOcX", "ppt", ".pptx", "pdf"});
                        startActivityForResult(intent, 1024);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        linlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker; on confirmation it chains into the time picker, and both
                // write the due date into prefs.
                datedialog();
                tvselecteddateTime.setTypeface(global.typeface);
            }
        });
        laycross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the single file display and shows the generic attach button and hint
                // again, which onActivityResult hides.
                tvfilepath.setText("");
                relimage.setVisibility(View.INVISIBLE);
                btnattach.setVisibility(View.VISIBLE);
                tvtxtattrefdoc.setVisibility(View.VISIBLE);
            }
        });
        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layshowmoreoptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutmoreoptions.setVisibility(View.VISIBLE);
                layshowmoreoptions.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Change or remove menu for a filled slot. Change reopens the chooser aimed at the same slot.
     * Remove resets the slot's path and URL to "", which the slot handlers and submit treat as
     * free. Later slots stay visible, and submit compacts the remaining files in slot order.
     */
    void displayremovedialog(int pos){

        removedialog=new Dialog(this);
        removedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        removedialog.setContentView(R.layout.removeattachment);
        removedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvchange=removedialog.findViewById(R.id.tvchange);
        tvremove=removedialog.findViewById(R.id.tvremove);
        ivcloseremovedialog=removedialog.findViewById(R.id.ivcloseremovedialog);

        tvchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAttachmentDialog();
                attachementTypePos = pos;
                removedialog.dismiss();

            }
        });

        tvremove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pos==1){
                    Selectedfilepath1= "";
                    SelectedFileblobUrl1= "";
                    refattachtext1.setText("Attach Files");
                    refattach1.setImageDrawable(getResources().getDrawable(R.drawable.attach_files));
                }else if (pos==2){
                    Selectedfilepath2= "";
                    SelectedFileblobUrl2= "";
                    refattachtext2.setText("Attach Files");
                    refattach2.setImageDrawable(getResources().getDrawable(R.drawable.attach_files));
                }else if (pos==3){
                    Selectedfilepath3= "";
                    SelectedFileblobUrl3= "";
                    refattachtext3.setText("Attach Files");
                    refattach3.setImageDrawable(getResources().getDrawable(R.drawable.attach_files));
                }

                removedialog.dismiss();
            }
        });

        ivcloseremovedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removedialog.dismiss();
            }
        });
        removedialog.show();

    }

    /**
     * Wipes the whole draft in prefs, so the next new message does not inherit this one's label,
     * dates or attachments.
     */
    @Override
    public void onBackPressed() {
        prefs.edit().clear().commit();
        finish();
    }

    /**
     * Three-way chooser: Cancel, photo or video through the system picker (request code 289), or
     * document through NormalFilePickActivity (request code 1024). The caller sets
     * attachementTypePos to say which slot receives the result.
     */
    public void loadAttachmentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewMessage.this);
        builder.setTitle(getResources().getString(R.string.attachment));
        builder.setMessage(getResources().getString(R.string.selecttypeofattchment));
        builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getResources().getString(R.string.photovideo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builder6=new AlertDialog.Builder(NewMessage.this);
                builder6.setTitle(getResources().getString(R.string.Selectmediatype));
                builder6.setPositiveButton("Image", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_PICK);
                        i.setType("image/*");
                        i.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(i,"Select Image"),289);
                        dialog.dismiss();
                    }
                });
                builder6.setNegativeButton("Video", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_PICK);
                        i.setType("video/*");
                        i.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(i,"Select Image"),289);
                        dialog.dismiss();
                    }
                });
                builder6.show();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.document), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(NewMessage.this, NormalFilePickActivity.class);
                intent.putExtra("MaxNumber", 1);
                intent.putExtra("isNeedFolderList", false);
                intent.putExtra("Suffix", new String[]{"xlsx", "xls", "doc", "dOcX", "ppt", ".pptx", "pdf"});
                startActivityForResult(intent, 1024);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs again after returning from the user picker, so the counts reflect the new selection.
     * The static sets are assigned in this file only on the "independent" path. If either set is
     * null, the exception is swallowed and the label keeps its old text.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);

        try {
            tvselecteddusers.setText("Selected Users - "+Global.userids.size()+", Users in CC - "+Global.ccUsrSet.size());

        }catch (NullPointerException e){}

    }
    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }
    /**
     * Opens on today's date. The month from Calendar is 0-based, which is the form
     * DatePickerDialog takes.
     */
    void datedialog() {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int months = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);



        DatePickerDialog  datePickerDialog=new DatePickerDialog(NewMessage.this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                Calendar calendar1 = Calendar.getInstance();
                // month arrives 0-based from DatePicker, the same base Calendar.set expects, so no
                // adjustment is needed.
                calendar1.set(year, month, dayOfMonth);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MM-yyyy");



                // Two copies are kept: "date" in "dd MMM yyyy" form for display and expiry
                // parsing, and "dateparse" in "dd-MM-yyyy" form for the due-time check at submit.
                // If the time picker is then cancelled, both keep the date only, and submit
                // appends " 11:59 pm".
                prefs.edit().putString("date", simpleDateFormat.format(calendar1.getTime())).commit();
                prefs.edit().putString("dateparse", simpleDateFormat2.format(calendar1.getTime())).commit();

                timedialog(simpleDateFormat.format(calendar1.getTime()),year, month, dayOfMonth,simpleDateFormat.format(calendar1.getTime()));
            }
        },year,months,date);
        datePickerDialog.setTitle(getResources().getString(R.string.selectdate));
        datePickerDialog.show();



    }

    /**
     * date and date2 carry the same formatted day. The day is shown at once, before a time is
     * picked, so a cancelled time picker still leaves the date visible.
     */
    void timedialog(String date,final int year,final int month,final int dayOfMonth,final String date2) {
        tvselecteddateTime.setText(date);
        Calendar calendar2 = Calendar.getInstance();
        int hour = calendar2.get(Calendar.HOUR_OF_DAY);
        int minute = calendar2.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(NewMessage.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Display Selected time in textbox
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(year, month, dayOfMonth, hourOfDay, minute);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
                // Read after onDateSet has just written the date-only "dateparse", so appending
                // the time here cannot double it.
                String checkdate=prefs.getString("dateparse", "");

                // The picker is in 24-hour mode but the text uses "hh:mm a". For example, hour 21
                // and minute 5 show as "09:05 PM" in an English locale. The same suffix is
                // appended to both prefs keys.
                tvselecteddateTime.setText(date + ", " + simpleDateFormat.format(calendar1.getTime()));
                prefs.edit().putString("date", date2+" " + simpleDateFormat.format(calendar1.getTime())).commit();
                prefs.edit().putString("dateparse", checkdate+" " + simpleDateFormat.format(calendar1.getTime())).commit();
            }


        }, hour, minute, true);
        timePickerDialog.setTitle(getResources().getString(R.string.selecttime));
        timePickerDialog.show();
    }

    /**
     * Hides the generic attach button and hint for every returned request, including a cancelled
     * one. It then checks the file size and passes the name, path and upload URL to
     * setImageRefattachedText for the targeted slot.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        btnattach.setVisibility(View.GONE);
        tvtxtattrefdoc.setVisibility(View.GONE);
        switch (requestCode) {
            case 289:
                if (resultCode == RESULT_OK)
                    if (data != null) {
                        Uri content_describer = data.getData();

                        // Turns the picked content URI into a file path through global.getPath, so
                        // that File.length can measure it and the path can be queued for upload
                        // later.
                        String path = global.getPath(getApplicationContext(), content_describer);
                        File fdelete = new File(path);
                        // The size is truncated to whole kilobytes and then divided into
                        // megabytes. 10,485,760 bytes gives 10240 KB, exactly 10.0 MB, and is
                        // accepted. 10,600,000 bytes gives 10351 KB, about 10.11 MB, and is
                        // rejected.
                        int filesizeintk = Integer.parseInt(String.valueOf(fdelete.length() / 1024));
                        float filesizeinmb = filesizeintk / 1024f;
                        if (filesizeinmb <= 10) {
                            // The upload name is the last path segment with spaces removed, then
                            // percent-encoded. For example, "a b#c.pdf" becomes "ab#c.pdf" and
                            // then "ab%23c.pdf".
                            String name = path.substring(path.lastIndexOf("/") + 1).replace(" ", "");
                            name = Uri.encode(name).trim().replace(" ", "");
                            // The blob URL built from the name is what marks the slot as filled.
                            // Its extension chooses the slot icon and, at submit, the attachment
                            // type.
                            String blobUrl = global.getImageUploadUrl(name);
                            setImageRefattachedText(name.trim(), path, blobUrl, "image");
                        } else {
                            Toast.makeText(this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show();
                        }

                    }
                break;

            case 1024:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<NormalFile> list = data.getParcelableArrayListExtra("ResultPickFILE");

                        // Only a result with exactly one file is used; any other count shows the
                        // pick-a-file message.
                        if (list.size() == 1) {

                            String path = list.get(0).getPath();

                            File fdelete = new File(path);
                            int filesizeintk = Integer.parseInt(String.valueOf(fdelete.length() / 1024));
                            float filesizeinmb = filesizeintk / 1024f;
                            if (filesizeinmb <= 10) {
                                String name = path.substring(path.lastIndexOf("/") + 1).replace(" ", "");
                                name = Uri.encode(name).trim().replace(" ", "");

                                String blobUrl = global.getImageUploadUrl(name);
                                setImageRefattachedText(name.trim(), path, blobUrl, "doc");
                            } else {

                                Toast.makeText(this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleasepickafile), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
        }
    }


    /**
     * Stores the file in the targeted slot and reveals the next slot. It then picks the icon from
     * the blob URL's extension, tested in this order: txt/doc/ppt (so docx and pptx match), pdf,
     * xls/csv, png/jpg/jpeg. Anything else, such as mp4 or gif, gets the video icon. Matching is
     * case-sensitive, so "PNG" reaches the last branch.
     */
    void setImageRefattachedText(String name, String path, String blobUrl,String type){

        if (attachementTypePos==0){return;}
        if (attachementTypePos==1){
            Selectedfilepath1=path;
            SelectedFileblobUrl1=blobUrl;
            refattachtext1.setText(name);
            secondattachrl.setVisibility(View.VISIBLE);
        }else if (attachementTypePos==2){
            Selectedfilepath2=path;
            SelectedFileblobUrl2=blobUrl;
            refattachtext2.setText(name);
            thirdattachurl.setVisibility(View.VISIBLE);
        }else if (attachementTypePos==3){
            Selectedfilepath3=path;
            SelectedFileblobUrl3=blobUrl;
            refattachtext3.setText(name);

        }
        // An empty blob URL, as a repeated entry without "values" can give, sets the slot's name
        // but leaves its icon unchanged.
        if (!blobUrl.isEmpty()){
            String mimetype = getMimeType(blobUrl);
            if (mimetype.contains("txt") || mimetype.contains("doc") || mimetype.contains("ppt")) {
                //"file"
                if (attachementTypePos==1){
                    refattach1.setImageResource(R.drawable.file_respond_ico_lowbg);
                }else if (attachementTypePos==2){
                    refattach2.setImageResource(R.drawable.file_respond_ico_lowbg);
                }else if (attachementTypePos==3){
                    refattach3.setImageResource(R.drawable.file_respond_ico_lowbg);
                }

            } else if (mimetype.contains("pdf")) {
                // pdf
                if (attachementTypePos==1){
                    refattach1.setImageResource(R.drawable.pdf_ico);
                }else if (attachementTypePos==2){
                    refattach2.setImageResource(R.drawable.pdf_ico);
                }else if (attachementTypePos==3){
                    refattach3.setImageResource(R.drawable.pdf_ico);
                }

            } else if (mimetype.contains("xls") || mimetype.contains("xlsx") || mimetype.contains("csv")) {
                //"xl"
                if (attachementTypePos==1){
                    refattach1.setImageResource(R.drawable.xl_ico);
                }else if (attachementTypePos==2){
                    refattach2.setImageResource(R.drawable.xl_ico);
                }else if (attachementTypePos==3){
                    refattach3.setImageResource(R.drawable.xl_ico);
                }

            } else if (mimetype.contains("png") || mimetype.contains("jpg") || mimetype.contains("jpeg")) {

                if (attachementTypePos==1){
                    refattach1.setImageResource(R.drawable.images_ico);
                }else if (attachementTypePos==2){
                    refattach2.setImageResource(R.drawable.images_ico);
                }else if (attachementTypePos==3){
                    refattach3.setImageResource(R.drawable.images_ico);
                }

            } else {
                //"vid"
                if (attachementTypePos==1){
                    refattach1.setImageResource(R.drawable.video_respond_ico_lowbg);
                }else if (attachementTypePos==2){
                    refattach2.setImageResource(R.drawable.video_respond_ico_lowbg);
                }else if (attachementTypePos==3){
                    refattach3.setImageResource(R.drawable.video_respond_ico_lowbg);
                }

            }
        }


    }


    /**
     * Returns the text after the last dot with any dots removed, not a real MIME type.
     * "dir/a.b/report.docx" gives "docx", and "x.tar.gz" gives "gz". Null or empty input returns
     * "".
     */
    static public String getMimeType(String fileUrl){
        String extension = "";
        if (fileUrl != null && !fileUrl.isEmpty()) {

            extension = fileUrl.substring(fileUrl.lastIndexOf("."));
        }
        return extension.replace(".", "");
    }

    /**
     * Opening keeps the current edmap. Only a type-2 choice rebuilds the rows and starts a new
     * edmap so that they match again.
     */
    void openDialog() {
        // The dialog is kept in a field so that questionTypeSelector can dismiss it once a choice
        // is made. Every option routes to ClickListener.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.questiontypeslayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ivdialogclose = dialog.findViewById(R.id.ivdialogclose);


        tvtext = dialog.findViewById(R.id.text);
        tvMultichoicesingleselect = (TextView) dialog.findViewById(R.id.multisingle);
        tvMultichoiceselect = (TextView) dialog.findViewById(R.id.multiselect);
        tvdate = (TextView) dialog.findViewById(R.id.date);
        tvdateandtime = (TextView) dialog.findViewById(R.id.dateandtime);
        tvnumber = (TextView) dialog.findViewById(R.id.number);
        tvimageupload = (TextView) dialog.findViewById(R.id.imgupload);
        tvnoanswerrequired = (TextView) dialog.findViewById(R.id.noanswer);
        tvapprovalhead = (TextView) dialog.findViewById(R.id.tvapprovalhead);
        tvapprovalopt = (TextView) dialog.findViewById(R.id.tvapprovalopt);
        tvtaskhead = (TextView) dialog.findViewById(R.id.tvtaskhead);
        tvtaskopt = (TextView) dialog.findViewById(R.id.tvtaskopt);

        tvselectresponse = (TextView) dialog.findViewById(R.id.tvselectresponse);
        tvselectresponse.setTypeface(global.typefacenormal);

        tvapprovalhead.setTypeface(global.typeface);
        tvapprovalopt.setTypeface(global.typeface);
        tvtaskhead.setTypeface(global.typeface);
        tvtaskopt.setTypeface(global.typeface);
        tvtext.setTypeface(global.typeface);
        tvMultichoicesingleselect.setTypeface(global.typeface);
        tvMultichoiceselect.setTypeface(global.typeface);
        tvdate.setTypeface(global.typeface);
        tvdateandtime.setTypeface(global.typeface);
        tvnumber.setTypeface(global.typeface);
        tvimageupload.setTypeface(global.typeface);
        tvnoanswerrequired.setTypeface(global.typeface);


        // The image-upload and no-answer options are hidden, so their ClickListener cases are
        // reachable only if these views are shown again.
        tvimageupload.setVisibility(View.GONE);
        tvnoanswerrequired.setVisibility(View.GONE);

        tvtext.setOnClickListener(ClickListener);
        tvMultichoicesingleselect.setOnClickListener(ClickListener);
        tvMultichoiceselect.setOnClickListener(ClickListener);
        tvdate.setOnClickListener(ClickListener);
        tvdateandtime.setOnClickListener(ClickListener);
        tvnumber.setOnClickListener(ClickListener);
        tvimageupload.setOnClickListener(ClickListener);
        tvnoanswerrequired.setOnClickListener(ClickListener);
        tvapprovalhead.setOnClickListener(ClickListener);
        tvtaskhead.setOnClickListener(ClickListener);



        ivdialogclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Binds the form and restores state from prefs: the label, the private flag and, when
     * repeating, the attachments, attachment type and options. It then shows the layout for
     * typeofqstn. This must run after prefs and isRepeat are set in onCreate.
     */
    public void Initialize() {
        selectqtype=findViewById(R.id.selectqtype);

        tvheader=findViewById(R.id.tvheader);
        tvheader.setTypeface(global.typeface);

        cbprivate = findViewById(R.id.cbprivate);
        cbprivate.setTypeface(global.typefacenormal);
        playsend = findViewById(R.id.playsend);
        laycross = findViewById(R.id.laycross);
        linlayusers = findViewById(R.id.linlayusers);
        tvfilepath = findViewById(R.id.tvfilepath);
        relimage = findViewById(R.id.relimage);
        btnattach = findViewById(R.id.btnattach);
        etqstncontent = findViewById(R.id.etqstncontent);
        etqstncontent.setText("");
        etqstncontent.setTypeface(global.typefacenormal);
        // Restores a saved label, from a draft or a repeated message, so the field is not left
        // blank.
        etqstncontent.setText(prefs.getString("label",""));

        tvselecteddateTime = findViewById(R.id.tvselecteddateTime);
        linlay = findViewById(R.id.linlay);
        linlay = findViewById(R.id.linlay);
        tvduedate = findViewById(R.id.tvduedate);
        tvduedate.setTypeface(global.typeface);

        tvQheader = findViewById(R.id.tvQheader);
        tvQheader.setTypeface(global.typeface);
        tvselecttype = findViewById(R.id.tvselecttype);
        tvselecttype.setTypeface(global.typeface);
        tvsubmit = findViewById(R.id.tvsubmit);
        tvsubmit.setTypeface(global.typeface);
        tvselecteddateTime.setTypeface(global.typeface);


        tvrefdoc = findViewById(R.id.tvrefdoc);
        tvrefdoc.setTypeface(global.typeface);
        tvattheader = findViewById(R.id.tvattheader);
        tvattheader.setTypeface(global.typeface);
        tvselectusers = findViewById(R.id.tvselectusers);
        tvselectusers.setTypeface(global.typeface);
        tvselecteddusers=findViewById(R.id.tvselecteddusers);
        tvselecteddusers.setTypeface(global.typeface);
        tvtxtattrefdoc = findViewById(R.id.tvtxtattrefdoc);
        tvtxtattrefdoc.setTypeface(global.typeface);

        layoutfilereqtask=findViewById(R.id.layoutfilereqtask);
        cbImgreqtask=findViewById(R.id.cbImgreqtask);
        cbanyfiletask=findViewById(R.id.cbanyfiletask);

        cbImgreqtask.setTypeface(global.typefacenormal);
        cbanyfiletask.setTypeface(global.typefacenormal);

        // The two task checkboxes are exclusive. Checking this one unchecks the other first, and
        // the other's listener then sets cbtask false and filetypefortask 0. This listener then
        // sets cbtask true and filetypefortask 1, so the newly checked box always sets the final
        // values.
        cbImgreqtask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    cbanyfiletask.setChecked(false);
                    cbtask=true;
                    filetypefortask=1;
                }else {
                    cbtask=false;
                    filetypefortask=0;
                }
            }
        });
        cbanyfiletask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    cbImgreqtask.setChecked(false);
                    cbtask =true;
                    filetypefortask=2;
                }else {
                    cbtask=false;
                    filetypefortask=0;
                }
            }
        });




        relSubmit=findViewById(R.id.laysubmit);

        list = new ArrayList<>();
        // edmap starts empty. questionTypeSelector replaces it with a new map whenever it rebuilds
        // the option rows.
        edmap = new HashMap<>();
        linkids = new LinkedList<>();
        rand = new Random();
        ll_normalquestionslayout = (LinearLayout)findViewById(R.id.ll_normalquestionslayout);
        ll_normalquestionslayout.setOnClickListener(ClickListener);


        ll_Multichoice = (LinearLayout) findViewById(R.id.ll_Multichoice);

        relmultichoice=findViewById(R.id.relmultichoice);
        relmultichoice.setOnClickListener(ClickListener);

        parent = (LinearLayout) findViewById(R.id.parent);
        tvqstn=findViewById(R.id.tvqstn);
        tvqstnmultichoice=findViewById(R.id.tvqstnmultichoice);

        cbimgreq1=findViewById(R.id.cbimgreq1);
        cbImgreq2=findViewById(R.id.cbImgreq2);
        cbanyfile1=findViewById(R.id.cbanyfile1);
        cbanyfile2=findViewById(R.id.cbanyfile2);


        cbimgreq1.setTypeface(global.typefacenormal);
        cbImgreq2.setTypeface(global.typefacenormal);
        cbanyfile1.setTypeface(global.typefacenormal);
        cbanyfile2.setTypeface(global.typefacenormal);

        btnaddrow = (Button) findViewById(R.id.btnaddrow);

        btnaddrow.setOnClickListener(ClickListener);
        relSubmit.setOnClickListener(ClickListener);
        // The private flag is saved to prefs on every toggle and copied into the message row at
        // save time.
        cbprivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    prefs.edit().putString("responsePrivate","true").commit();
                }else {
                    prefs.edit().putString("responsePrivate","false").commit();
                }
            }
        });
        if (prefs.getString("responsePrivate","false").equals("true")){
            cbprivate.setChecked(true);
        }

        if (isRepeat) {
            Selectedfilepath=new JSONArray();
            try {
                 // A missing or malformed "attachment" throws here; the exception is caught, and
                 // the empty array from onCreate stays.
                 SelectedFileblobUrl=new JSONArray(prefs.getString("attachment",""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (SelectedFileblobUrl.length()>0){
                // Entries fill slots 1, 2, 3 in order, each expected to be an object with a
                // "values" blob URL. The path stays "", so a repeated attachment is never queued
                // for upload again. Any entry after the third matches no slot.
                for (int i = 1; i<=SelectedFileblobUrl.length(); i++ ){
                    attachementTypePos=i;
                    String blobUrl=SelectedFileblobUrl.optJSONObject(i-1).optString("values");
                    String name = Uri.encode(blobUrl.substring(blobUrl.lastIndexOf("/") + 1));
                    setImageRefattachedText(name,"",blobUrl,"image");
                }
            }
            // Setting a box checked fires its listener, which writes the same values. The explicit
            // assignments give the same result if no listener runs.
            if (prefs.getString("attachmentTypes","").equals("any")){
                cbtask=true;
                filetypefortask=2;
                cbanyfiletask.setChecked(true);
            }else if (prefs.getString("attachmentTypes","").equals("cam")) {
                cbtask = true;
                filetypefortask = 1;
                cbImgreqtask.setChecked(true);
            }

        }

        // Preloaded so that a repeated number, date or datetime question keeps its type even
        // though its branch below does not set responseType.
        responseType = prefs.getString("responsetype", "");
        // Approvals and tasks always use the "radio" answer type and the single-answer layout.
        if (typeofqstn.equals("approval")) {
            responseType = "radio";
            typeofqstn = "approval";
            prefs.edit().putString("questiontype", typeofqstn).commit();
            questionTypeSelector(1, getResources().getString(R.string.approval));

        } else if (typeofqstn.equals("task")) {
            responseType = "radio";
            typeofqstn = "task";
            prefs.edit().putString("questiontype", typeofqstn).commit();
            questionTypeSelector(1, getResources().getString(R.string.task));
        } else if (typeofqstn.equals("question")) {

            tvQheader.setText(getResources().getString(R.string.entermessagetype));
            tvmenuselected.setText(String.format(getResources().getString(R.string.newquestion), Global.globalization("question".toLowerCase())));
            if (isRepeat) {
                if (prefs.getString("responsetype", "").equals("text")) {
                    questionTypeSelector(1, getResources().getString(R.string.text));
                    responseType = "text";
                } else if (prefs.getString("responsetype", "").equals("number")) {
                    questionTypeSelector(1, getResources().getString(R.string.Number));
                } else if (prefs.getString("responsetype", "").equals("date")) {
                    questionTypeSelector(1, getResources().getString(R.string.Date));
                } else if (prefs.getString("responsetype", "").equals("datetime")) {
                    questionTypeSelector(1, getResources().getString(R.string.DateTime));
                } else if (prefs.getString("responsetype", "").equals("checkbox")) {
                    // questionTypeSelector runs first because it clears the rows and edmap. Rows
                    // added before it would be wiped.
                    questionTypeSelector(2, getResources().getString(R.string.multichoicemultiselect));
                    count = 0;
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(prefs.getString("values", "[]"));
                        Log.i("jsonvalues", jsonArray.length() + "");
                        // Every value but the last becomes a removable row, and the last goes into
                        // the fixed field. ["A","B","C"] gives row A with tag 1, row B with tag 2,
                        // and C in the fixed field.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i + 1 == jsonArray.length()) {
                                fillstaticedittext(jsonArray.getString(i));
                            } else {
                                multichoicepopulator(jsonArray.getString(i));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (prefs.getString("responsetype", "").equals("radio")) {
                    questionTypeSelector(2, getResources().getString(R.string.multichoicesingleselect));
                    count = 0;
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(prefs.getString("values", "[]"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i + 1 == jsonArray.length()) {
                                fillstaticedittext(jsonArray.getString(i));
                            } else {
                                multichoicepopulator(jsonArray.getString(i));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Opens the recipient picker. Its result is read back from the static Global sets in
        // onResume and at submit, not through an activity result.
        linlayusers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(NewMessage.this, UsersforNewmesage.class);
                startActivity(i);
            }
        });

    }
    /**
     * Handles every option in the type dialog, the add-row button and submit. Each type choice
     * sets typeofqstn and responseType, saves the kind to prefs, and calls questionTypeSelector to
     * show the matching layout.
     */
    View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btnaddrow:
                    // Moves the fixed field's text into a new removable row and empties the fixed
                    // field, so the fixed field always holds the last option. With "No" in the
                    // fixed field, a tap adds a "No" row and leaves the field blank.
                    multichoicepopulator(etoptionstatic.getText().toString());
                    etoptionstatic.setText("");
                    break;

                case R.id.text:
                    typeofqstn="question";
                    prefs.edit().putString("questiontype",typeofqstn).commit();
                    questionTypeSelector(1, getResources().getString(R.string.text));
                    responseType = "text";
                    break;

                case R.id.multisingle:
                    typeofqstn="question";
                    prefs.edit().putString("questiontype",typeofqstn).commit();
                    responseType = "radio";
                    questionTypeSelector(2, getResources().getString(R.string.multichoicesingleselect));
                    break;

                case R.id.multiselect:
                    typeofqstn="question";
                    prefs.edit().putString("questiontype",typeofqstn).commit();
                    responseType = "checkbox";
                    questionTypeSelector(2, getResources().getString(R.string.multichoicemultiselect));
                    break;
                case R.id.date:
                    typeofqstn="question";
                    prefs.edit().putString("questiontype",typeofqstn).commit();
                    responseType = "date";
                    questionTypeSelector(1,getResources().getString(R.string.Date));
                    break;

                case R.id.dateandtime:
                    typeofqstn="question";
                    prefs.edit().putString("questiontype",typeofqstn).commit();
                    responseType = "datetime";
                    questionTypeSelector(1,getResources().getString(R.string.DateTime));
                    break;

                case R.id.number:
                    typeofqstn="question";
                    prefs.edit().putString("questiontype",typeofqstn).commit();
                    responseType = "number";
                    questionTypeSelector(1, getResources().getString(R.string.Number));
                    break;

                case R.id.imgupload:
                    // Sets no responseType, so a question submitted after this choice keeps
                    // whatever answer type was set before.
                    questionTypeSelector(1, getResources().getString(R.string.ImageUpload));
                    break;

                case R.id.noanswer:
                    // Goes back to the type selector (layout 3) and still sets the "number" answer
                    // type.
                    responseType = "number";
                    questionTypeSelector(3, getResources().getString(R.string.Noanswerrequired));
                    break;

                case R.id.laysubmit:
                    // Checks run in order, and each failure shows a toast and returns. The first
                    // checks are the label, then an answer type for questions. Then the options,
                    // and last the due time. Prefs written before a failed check stay written, and
                    // the next submit overwrites them.
                    if (etqstncontent.getText().toString().trim().isEmpty()) {
                        Toast.makeText(NewMessage.this, String.format(getResources().getString(R.string.messageboxcannotbeempty), Global.globalization("message")), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (typeofqstn.equals("question") && responseType.isEmpty()) {
                        Toast.makeText(NewMessage.this, getResources().getString(R.string.selectanswertypeforquestion), Toast.LENGTH_SHORT).show();
                        return;

                    } else {

                        prefs.edit().putString("label", etqstncontent.getText().toString()).commit();
                        // A question takes its requirement from its own checkboxes (cb and
                        // filetype), and other kinds take it from the task checkboxes. For
                        // example, a question with the image box checked gives true and type 1, so
                        // "cam" is stored. An approval with nothing checked gives false and type
                        // 0.
                        boolean attreq = cbtask || (typeofqstn.equals("question") && cb);
                        int atttype = typeofqstn.equals("question") && cb ? filetype : filetypefortask;
                        prefs.edit().putString("imagereq", attreq+"").commit();
                        // With no attachment box checked, "attachmentTypes" is not written, so a
                        // value already in prefs (e.g. loaded for a repeat) stays.
                        if (atttype ==1){
                            prefs.edit().putString("attachmentTypes", "cam").commit();
                        }else if (atttype ==2){
                            prefs.edit().putString("attachmentTypes", "any").commit();
                        }
                        prefs.edit().putString("responsetype", responseType + "").commit();

                        JSONArray array = new JSONArray();

                        // Filled slots are collected in slot order and empty ones are skipped, so
                        // slots 1 and 3 give a two-element array. File paths are compacted the
                        // same way, and storeandSyncData pairs the two arrays by index.
                        if (SelectedFileblobUrl1!=null && !SelectedFileblobUrl1.isEmpty()){
                            array.put(SelectedFileblobUrl1);
                        }
                        if (SelectedFileblobUrl2!=null && !SelectedFileblobUrl2.isEmpty()){
                            array.put(SelectedFileblobUrl2);
                        }
                        if (SelectedFileblobUrl3!=null && !SelectedFileblobUrl3.isEmpty()){
                            array.put(SelectedFileblobUrl3);
                        }
                        JSONArray filepatharray=new JSONArray();
                        if (Selectedfilepath1!=null && !Selectedfilepath1.trim().isEmpty()){filepatharray.put(Selectedfilepath1);}
                        if (Selectedfilepath2!=null && !Selectedfilepath2.trim().isEmpty()){filepatharray.put(Selectedfilepath2);}
                        if (Selectedfilepath3!=null && !Selectedfilepath3.trim().isEmpty()){filepatharray.put(Selectedfilepath3);}


                        prefs.edit().putString("attachment", array + "").commit();

                        prefs.edit().putString("attachmentfilepath", filepatharray + "").commit();

                        JSONArray jsonArray = new JSONArray();
                        Log.i("edmapsize",edmap.size()+"");

                        // A multi-choice question needs at least one removable row besides the
                        // fixed field; otherwise the save is refused.
                        if (typeofqstn.equals("question") && edmap.size() == 0 && (responseType.equals("checkbox") || responseType.equals("radio"))) {
                            Toast.makeText(NewMessage.this, "Add your options", Toast.LENGTH_SHORT).show();
                            return;

                        }
                        else if (typeofqstn.equals("question") && edmap.size() > 0 && (responseType.equals("checkbox") || responseType.equals("radio"))) {

                            // Options follow HashMap iteration order, which is not guaranteed to
                            // match the order on screen. Rows are only checked for emptiness, so a
                            // row of spaces passes. The fixed field is checked with trim and is
                            // always appended last.
                            for (int i : edmap.keySet()) {
                                if (edmap.get(i).getText().toString().isEmpty()) {
                                    Toast.makeText(NewMessage.this, getResources().getString(R.string.optionscannotbeblank), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    jsonArray.put("" + edmap.get(i).getText().toString());
                                }
                            }

                            if (etoptionstatic.getText().toString().trim().isEmpty()) {
                                Toast.makeText(NewMessage.this, getResources().getString(R.string.optionscannotbeblank), Toast.LENGTH_SHORT).show();
                                return;

                            } else {
                                jsonArray.put("" + etoptionstatic.getText().toString());
                                prefs.edit().putString("values", jsonArray + "").commit();
                            }

                        } else {
                            // For answer types without options, "values" is cleared so that
                            // options from an earlier draft do not leak into this message.
                            prefs.edit().putString("values", "").commit();
                        }


                        if (!prefs.getString("dateparse","").isEmpty()){
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Global.mobtimeFormat5);
                            SimpleDateFormat parseFormat = new SimpleDateFormat( Global.mobtimeFormat9);

                            long currentTimeinMillis= 0;
                            Date expiryDateinStringFormat = null;
                            try {
                                prefs.getString("dateparse","");
                                // "dateparse" holds a date and time when the time picker was
                                // confirmed. If parsing fails, the value is taken as date only and
                                // retried with " 11:59 pm" appended. The same suffix is appended
                                // to "date" so the expiry parse in storeandSyncData sees a time.
                                expiryDateinStringFormat = parseFormat.parse(prefs.getString("dateparse","") );
                                currentTimeinMillis= Global.getCurrTimeinMillisecs();
                            } catch (ParseException e) {
                                try {
                                    expiryDateinStringFormat = parseFormat.parse(prefs.getString("dateparse","")+" 11:59 pm");
                                    currentTimeinMillis= Global.getCurrTimeinMillisecs();
                                    prefs.edit().putString("date",prefs.getString("date","")+" 11:59 pm").commit();

                                } catch (ParseException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            long dueStamp = expiryDateinStringFormat.getTime();

                            // The due time must be strictly later than now; equal is refused.
                            if (dueStamp <= currentTimeinMillis) {
                                Toast.makeText(NewMessage.this, getResources().getString(R.string.expirytimecannotbelessthancurrenttime), Toast.LENGTH_SHORT).show();
                                return;

                            }
                        }

                        storeandSyncData();
                    }
                    break;

                case R.id.ll_normalquestionslayout:
                    openDialog();
                    break;

                case R.id.relmultichoice:
                    // Forces the question kind before reopening the type dialog, so a later submit
                    // checks for an answer type.
                    typeofqstn="question";
                    prefs.edit().putString("questiontype",typeofqstn).commit();
                    openDialog();
                    break;

                case R.id.tvapprovalhead:
                    responseType = "radio";
                    typeofqstn="approval";
                    prefs.edit().putString("questiontype",typeofqstn).commit();
                    questionTypeSelector(1, getResources().getString(R.string.approval));
                    break;

                case R.id.tvtaskhead:
                    responseType = "radio";
                    typeofqstn="task";
                    prefs.edit().putString("questiontype",typeofqstn).commit();
                    questionTypeSelector(1, getResources().getString(R.string.task));
                    break;
            }
        }
    };

    /**
     * Shows the layout for the chosen kind. Type 1 is a single-answer question, type 2 is an
     * option list, and type 3 goes back to the type selector. It also sets up that layout's
     * attachment checkboxes.
     */
    void questionTypeSelector(int type, String quesType) {
        try {
            // When this is called from Initialize, no dialog has been created yet; the resulting
            // NullPointerException is swallowed.
            dialog.dismiss();
        } catch (NullPointerException e) {
        }
        if (type == 1) {
            selectqtype.setVisibility(View.GONE);
            tvheader.setVisibility(View.GONE);
            ll_Multichoice.setVisibility(View.GONE);

            if (isRepeat) {
                // When repeating, the saved attachment requirement is restored: "any" checks the
                // any-file box, and any other saved value checks the image box. This runs before
                // the listeners below are attached in this call, so filetype and cb are set
                // directly.
                if (prefs.getString("imagereq", "false").equals("true")) {
                    if (prefs.getString("attachmentTypes","")!=null && prefs.getString("attachmentTypes","").equals("any")){
                        cbimgreq1.setChecked(false);
                        cbanyfile1.setChecked(true);
                        filetype =2;
                    }else {
                        cbimgreq1.setChecked(true);
                        cbanyfile1.setChecked(false);
                        filetype =1;
                    }
                    cb = true;

                }
            }

            ll_normalquestionslayout.setVisibility(View.VISIBLE);
            tvqstn.setText(quesType);
            tvqstn.setTypeface(global.typeface);

        // Mutually exclusive pair. Checking any-file while the image box is checked first unchecks
        // the image box, which sets cb false, and then sets cb true and filetype 2. Unchecking
        // leaves filetype as it was, which submit ignores while cb is false.
        cbimgreq1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    cbanyfile1.setChecked(false);
                    filetype =1;
                    cb =true;
                }else {
                    cb =false;

                }
            }
        });

            cbanyfile1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b){
                        cbimgreq1.setChecked(false);
                        cb =true;
                        filetype =2;

                    }else {
                        cb =false;
                    }
                }
            });


        } else if (type == 2) {
            ll_normalquestionslayout.setVisibility(View.GONE);
            selectqtype.setVisibility(View.GONE);
            tvheader.setVisibility(View.GONE);

            if (isRepeat) {
                if (prefs.getString("imagereq", "false").equals("true")) {

                    if (prefs.getString("attachmentTypes","")!=null && prefs.getString("attachmentTypes","").equals("any")){

                        cbImgreq2.setChecked(false);
                        cbanyfile2.setChecked(true);
                        filetype =2;
                    }else {
                        cbImgreq2.setChecked(true);
                        cbanyfile2.setChecked(false);
                        filetype =1;
                    }
                    cb = true;

                }
            }

            cbImgreq2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b){
                        filetype =1;
                        cbanyfile2.setChecked(false);
                        cb =true;

                    }else {
                        cb=false;
                    }
                }
            });

            cbanyfile2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b){
                        cbImgreq2.setChecked(false);
                        cb =true;
                        filetype =2;
                    }else {
                        cb=false;
                    }
                }
            });

            // Drops any old rows and starts a new edmap, so the map matches the rows on screen
            // again. Cross buttons on removed rows now act on the new map.
            parent.removeAllViews();
            edmap = new HashMap<>();
            ll_Multichoice.setVisibility(View.VISIBLE);
            // For a repeat, Initialize adds the saved options right after this call returns; the
            // defaults are only for a new message.
            if (!isRepeat) {
                count = 0;
                // default options: one removable row plus the fixed last field
                for (int i = 0; i < 2; i++){
                    if (i==0){
                        multichoicepopulator("Yes");
                    }else {
                        fillstaticedittext("No");
                    }
                }
            }

            tvqstnmultichoice.setText(quesType);
            tvqstnmultichoice.setTypeface(global.typeface);


        } else if (type == 3) {
            selectqtype.setVisibility(View.VISIBLE);
            tvheader.setVisibility(View.VISIBLE);
            ll_normalquestionslayout.setVisibility(View.GONE);
            ll_Multichoice.setVisibility(View.GONE);

        }
    }
    /**
     * Binds the fixed last option field and its cross button. A tap clears the text if there is
     * any. On an empty field it removes the most recently created row and moves that row's text
     * into the fixed field. If that row is already detached, or its edmap entry is gone, the
     * exception is caught and the field is set to "".
     */
    void fillstaticedittext(String texttofill){
        etoptionstatic  = (EditText) findViewById(R.id.etoptionstatic);
        ibcrossfiled=(ImageView)findViewById(R.id.ibcrossfiled);

        etoptionstatic.setText(texttofill);
        ibcrossfiled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (! etoptionstatic.getText().toString().trim().isEmpty()){
                    etoptionstatic.setText("");
                }else {
                    try {
                        ((LinearLayout)recentchildlayout.getParent()).removeView(recentchildlayout);
                        // Only the latest row can be pulled back. With rows Yes and Maybe and "No"
                        // fixed, the taps give: clear "No", then pull "Maybe", then clear. A
                        // fourth tap fails because that row has already been detached.
                        etoptionstatic.setText(edmap.get(recentag).getText().toString());
                        edmap.remove(recentag);
                    }catch (Exception e){
                        etoptionstatic.setText("");
                    }
                }
            }
        });
    }
    void multichoicepopulator(String value){
        // Incremented first, so tags and edmap keys start at 1 after a reset.
        count++;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added to parent below. recentchildlayout remembers it
        // for the fixed field's cross button.
        final LinearLayout childlayout = (LinearLayout) inflater.inflate(R.layout.messagingmultichoicerow, null);
        final ImageView ibcross = (ImageView) childlayout.findViewById(R.id.ibcross);
        final EditText etoption = (EditText) childlayout.findViewById(R.id.etoption);
        recentchildlayout = childlayout;
        ibcross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinearLayout)childlayout.getParent()).removeView(childlayout);
                // The tag is the boxed count, the same Integer key used in edmap, so removing the
                // row also removes its EditText from the map.
                edmap.remove(v.getTag());
            }
        });
        recentAddedoption =  value;


        // Tag and edmap key are the same number, which is what links the cross button to its map
        // entry.
        ibcross.setTag(count);
        recentag= count;

        edmap.put(count, etoption);
        etoption.setText(value);
        parent.addView(childlayout);
        // Moves focus to the add button after each row, so typing goes on in the fixed field, not
        // the new row.
        btnaddrow.requestFocusFromTouch();

    }

    /**
     * Builds the message row from prefs and the static recipient sets, after a second round of
     * checks: label, creator, at least one user and an answer type. It inserts the message and its
     * upload and user rows, all sharing one new UUID. It then starts the service, clears the draft
     * and opens MessagesTabs.
     */
    void storeandSyncData() {
        final JSONArray jsonArr = new JSONArray();

        for (String obj : Global.userids){
            jsonArr.put(obj);
        }
        JSONArray ccusersjsonArr = new JSONArray();
        if (Global.ccUsrSet!=null&&Global.ccUsrSet.size()>0) {
            for (String obj : Global.ccUsrSet) {
                ccusersjsonArr.put(obj);
            }
        }


        String labelM = prefs.getString("label","");
        String CreatedByM = Global.loginPref.getString("userid", "");;
        String AnswerTypeM = prefs.getString("responsetype","");
        String departmentM="";

        if (labelM.isEmpty()) {
            Toast.makeText(NewMessage.this, getResources().getString(R.string.titlenotfound), Toast.LENGTH_SHORT).show();
            return;
        }
        if (CreatedByM.isEmpty()) {
            Toast.makeText(NewMessage.this, getResources().getString(R.string.messagecreatornotfound), Toast.LENGTH_SHORT).show();
            return;
        }
        if (jsonArr.length() == 0) {
            Toast.makeText(NewMessage.this, getResources().getString(R.string.nousersselected), Toast.LENGTH_SHORT).show();
            return;
        }


        if (AnswerTypeM.isEmpty()) {

            Toast.makeText(NewMessage.this, getResources().getString(R.string.responsetypenotfound), Toast.LENGTH_SHORT).show();
            return;
        }


        // The display-form "date" value is used as the expiry. It is parsed with
        // Global.mobtimeFormat77 in the device time zone and reformatted with
        // Global.svtimeFormat2. If parsing fails, the raw string is stored.
        String expirydate = prefs.getString("date","");
        String msguid = UUID.randomUUID().toString();
        HashMap<String, String> maintable = new HashMap<String, String>();


        // message_id is left empty and the row is identified by uid. The same UUID links the
        // large-media rows and the recipient rows inserted below.
        maintable.put("message_id","");
        maintable.put("uid",msguid);

        if (expirydate.isEmpty()){
            maintable.put("expiry","");
        }else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(Global.mobtimeFormat77);
            SimpleDateFormat svdateFormat = new SimpleDateFormat(Global.svtimeFormat2);
            TimeZone tz = TimeZone.getDefault();
            dateFormat.setTimeZone(tz);

            Date d= null;
            try {
                d = dateFormat.parse(expirydate);
                expirydate  = svdateFormat.format(d);


            } catch (ParseException e) {
                e.printStackTrace();
            }
            maintable.put("expiry",expirydate);

        }
        maintable.put("createdby",CreatedByM);
        maintable.put("archived","false");
        maintable.put("department",departmentM);
        maintable.put("sites","");
        maintable.put("users",jsonArr+"");
        maintable.put("ccusers",ccusersjsonArr+"");

        maintable.put("createdtime",Global.getCurrTimeFormat(Global.svtimeFormat2));

        maintable.put("time",Global.getCurrTimeFormat(Global.svtimeFormat2));
        maintable.put("offline","offline");
        maintable.put("label",labelM);
        maintable.put("type",typeofqstn);


        try {
            JSONArray attachmentarray = new JSONArray( prefs.getString("attachment",""));
            JSONArray filearray=new JSONArray();
            for (int i=0;i < attachmentarray.length();i++){
                String path=attachmentarray.optString(i);
                if (!path.isEmpty()){
                    String filetype = "doc";

                    // The attachment type comes from the lower-cased URL extension. txt, pdf, doc,
                    // xls, ppt and csv stay "doc", and png, jpg and jpeg become "img". Anything
                    // else becomes "video", so "clip.MP4" is "video" and "photo.JPG" is "img".
                    if (getMimeType(path.toLowerCase()).equals("txt") || getMimeType(path.toLowerCase()).contains("pdf") ||
                            getMimeType(path.toLowerCase()).contains("doc") || getMimeType(path.toLowerCase()).contains("xls") ||
                            getMimeType(path.toLowerCase()).contains("xlsx") || getMimeType(path.toLowerCase()).contains("ppt") || getMimeType(path.toLowerCase()).contains("csv")) {
                        //"file"

                    } else if (getMimeType(path.toLowerCase()).equals("png") || getMimeType(path.toLowerCase()).equals("jpg") || getMimeType(path.toLowerCase()).equals("jpeg")) {
                    //  "img"
                        filetype = "img";

                    } else {
                        filetype = "video";

                    }

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type", filetype);
                        obj.put("values", path);
                        filearray.put(obj);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // If the "attachment" pref could not be parsed, the outer catch skips this key and the
            // two requirement keys, and the row is saved without them.
            maintable.put("attachment", filearray + "");

            maintable.put("attachmentreq", prefs.getString("imagereq",""));
            maintable.put("attachmentfiletype", prefs.getString("attachmentTypes",""));
        }catch (Exception e){e.printStackTrace();}

        maintable.put("values", prefs.getString("values",""));
        maintable.put("timeinms", getTimeinMilisecs(Global.getCurrTimeFormat(Global.svtimeFormat2)));
        maintable.put("answertype", AnswerTypeM);
        maintable.put("percentage","0%");

        // The counter starts at zero responses out of the recipient count; three users give "0/3".
        maintable.put("fraction","0/"+jsonArr.length());
        maintable.put("responsePrivate",prefs.getString("responsePrivate","false"));

        // Only the value "true" stores a group id. Every other mode, "repeat" and "independent"
        // included, stores receiverid, which is "" in those two modes.
        if (isgroup.equals("true")) {
            maintable.put("groupid", groupid);
            maintable.put("receiverid", "");
        } else {
            maintable.put("groupid", "");
            maintable.put("receiverid", receiverid);
        }


        //question
        JSONObject question = new JSONObject();
        try {
            question.put("type",AnswerTypeM);
            question.put("label", labelM);
            // refAttachment keeps the raw JSON string of blob URLs, while values is nested as a
            // real array, or as "" when there are no options. Errors here are swallowed and leave
            // the question partly filled.
            question.put("refAttachment", prefs.getString("attachment",""));
            question.put("attachmentTypes", prefs.getString("attachmentTypes",""));
            question.put("attachmentReq",  prefs.getString("imagereq",""));
            if (prefs.getString("values","").isEmpty()) {
                question.put("values", "");
            }else {
                question.put("values", new JSONArray( prefs.getString("values","")));
            }
        } catch (Exception e) {
        }
        JSONArray questionarray = new JSONArray();
        questionarray.put(question);
        maintable.put("question", questionarray + "");

        Global.trakdDB.insertmyMessages(maintable);


        //file upload


        try {
            JSONArray Compressed = new JSONArray(prefs.getString("attachmentfilepath",""));
            JSONArray CompressedAttachment = new JSONArray(prefs.getString("attachment",""));

            // Blob URLs and local paths are paired by index, and a large-media upload row is
            // queued only when both are non-empty. Slots restored for a repeat have no path, so
            // nothing is queued for them.
            for (int i =0;i<CompressedAttachment.length();i++){
                String path =  CompressedAttachment.optString(i);
                String pathCompressed= Compressed.optString(i);
                    if (!path.isEmpty() && !pathCompressed.isEmpty()){

                    HashMap<String, String> largemedia = new HashMap<String, String>();

                    largemedia.put("mediafile",pathCompressed);
                    largemedia.put("msguid",msguid);

                    global.trakdDB.insertlargeMedia(largemedia);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Adds one recipient row per selected user, tied to the message by msguid.
        Global.trakdDB.insertMessageUsersSingleMessageOffline(jsonArr,msguid);

        Global.StartServiceAccordingly(NewMessage.this);

        finish();

        // NEW_TASK with CLEAR_TASK replaces the whole back stack with the messages tabs, so back
        // does not return to this form.
        Intent intent = new Intent(NewMessage.this, MessagesTabs.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        // The recipient set and the draft prefs are cleared only after the rows are written,
        // because everything above reads from them.
        Global.userids.clear();
        prefs.edit().clear().commit();
        Toast.makeText(NewMessage.this, getResources().getString(R.string.Taskcreatedsuccessfully), Toast.LENGTH_SHORT).show();


        startActivity(intent);



    }
    /**
     * Converts a formatted time back to epoch milliseconds as a string. Called with the current
     * time formatted through Global.svtimeFormat2, so the result keeps only the precision that
     * format holds.
     */
    String getTimeinMilisecs(String datestring) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Global.svtimeFormat2);
        Date d= null;
        try {
            d = simpleDateFormat.parse(datestring);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String millis= d.getTime()+"";
        return millis;
    }
}
