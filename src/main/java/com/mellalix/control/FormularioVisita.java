/*
 * Runs the check-out form for a client visit, using Parse, mostly against its local datastore. It
 * finds today's open Gestion for the client passed in the intent, then lets the user pick activity
 * chips, fill in order numbers and amounts, sign, attach photos and schedule a future Rutero.
 * Views are bound in onCreate, but the two save buttons get listeners only in onClienteLoaded,
 * once that Gestion has been fetched. The shared VisitViewModel flag readyToSave goes false when
 * signing starts or photos are added, and updateSaveButton turns it into the send button's look
 * and clickability. saveVisit validates the fields and picks a save method for the chip
 * combination. Each save method completes one Gestion, queues it, pins it, links the uploaded
 * photos and passes any further activity to a copy made by copyGestion; closeVisitState then marks
 * the visit closed and finishes the screen.
 */
package com.mellalix.control;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.events.ImageDimensions;
import app.events.PhotoAdapter;
import app.events.VisitFieldFetchCallback;
import app.events.VisitFormFetchCallback;
import app.events.VisitObjectCallback;
import com.mellalix.control.adapters.ActivityAdapter;
import app.events.models.Foto;
import app.events.viewmodels.VisitViewModel;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.chip.ChipSpan;
import com.hootsuite.nachos.chip.ChipSpanChipCreator;
import com.hootsuite.nachos.tokenizer.ChipSpanChipTokenizer;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.williamww.silkysignature.views.SignaturePad;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * Form state is kept in public fields. The activity is passed to ActivityAdapter as its listener
 * in onActivitiesClicked, and to the fetch callbacks that return to onClienteLoaded, onNotaLoaded
 * and onRuteroQueried.
 */
public class FormularioVisita extends c.k.a.a_2 implements ActivityAdapter.ActivityListener {

    /**
     * Holds readyToSave, which onCreate observes; the signature pad and the photo paths set it
     * false, and every PhotoAdapter receives this view model.
     */
    public VisitViewModel viewModel;

    /**
     * The chip click listener removes texts from this list and rebuilds the input from it;
     * onActivitiesClicked refuses to open the list while it holds the closed-client activity.
     */
    public List<String> activeChips = new ArrayList<>();
    public NachoTextView chipInput;
    public RecyclerView photoList;
    public PhotoAdapter photoAdapter;
    public Button saveVisitButton, savePlanButton;
    public TextView calendarToggle, photosToggle;
    public LinearLayout ventaAmountLayout, photosSection, planSection, signatureLayout, cobroAmountLayout, entregaAmountLayout;
    public EditText cobroOrderInput, detailInput, ventaOrderInput, ventaAmountInput, cobroAmountInput, entregaOrderInput;
    /**
     * Assigned as soon as a signature is finished, before its upload completes, and set to null
     * when the pad is cleared; saveVisit requires it for deliveries.
     */
    public ParseFile signatureFile;
    public SignaturePad signaturePad;
    public ProgressBar progressBar;
    /**
     * Date picked on the calendar, in dd-MM-yyyy form. It stays null until the user changes the
     * date, and while it is null saving a plan only shows a message.
     */
    public String selectedDate;
    /**
     * Each flag says what the next tap on its header does: true shows the section. The toggle
     * method flips the flag after acting on it.
     */
    public Boolean expandedPhotos = true, expandedPlan = true;
    /**
     * Fixed-size list from the Actividad string array; it feeds both the dropdown adapter and the
     * activities dialog.
     */
    public List<String> selectedChips;
    /**
     * Grows across picker runs and accepted previous photos; each new PhotoAdapter is built over
     * this same list.
     */
    public List<Foto> selectedPhotos = new ArrayList<>();

    /**
     * Read once, when the activity object is created; the save methods take the user's nombre and
     * Ciudad from it.
     */
    public ParseUser currentUser = ParseUser.getCurrentUser();


    /**
     * Binds the views, starts the lookup of today's open Gestion, and wires the chips, calendar,
     * signature pad and section toggles. The save buttons get no listener here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_visita);

        final ImageView clearSignature = findViewById(R.id.imClear);
        photosSection = findViewById(R.id.fotosSeccion);
        planSection = findViewById(R.id.programarSeccion);
        calendarToggle = findViewById(R.id.tvCalendario);
        photosToggle = findViewById(R.id.tvFotografias);
        TextView txtNombreCliente = findViewById(R.id.txtNombreCliente);
        chipInput = findViewById(R.id.edOpcionesVisitas);
        // With TYPE_NULL the soft keyboard enters no text into the chip field.
        chipInput.setInputType(InputType.TYPE_NULL);

        Button opcionesVisita = findViewById(R.id.imOpcionesVisitas);
        Button notas = findViewById(R.id.imNotas);
        cobroAmountLayout = findViewById(R.id.LLmontoOrdenCompra);
        entregaAmountLayout = findViewById(R.id.LLmontoOrdenEntrega);
        cobroOrderInput = findViewById(R.id.NumOrdenCompra);
        entregaOrderInput = findViewById(R.id.NumOrdenEntrega);
        cobroAmountInput = findViewById(R.id.etMontoCompra);
        ventaAmountLayout = findViewById(R.id.LLmontoVenta);
        signatureLayout = findViewById(R.id.llFirma);
        progressBar = findViewById(R.id.ProgresCalendar);

        ventaOrderInput = findViewById(R.id.NumOrdenVenta);
        ventaAmountInput = findViewById(R.id.etMontoVenta);
        detailInput = findViewById(R.id.etDetalleActividad);
        Button btAddPics = findViewById(R.id.btnAddPics);
        photoList = findViewById(R.id.rvFotografias);

        // Two-column vertical grid; with nested scrolling off, the photo list moves with the
        // enclosing layout's scroll.
        photoList.setLayoutManager(new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL));
        photoList.setNestedScrollingEnabled(false);

        CalendarView simpleCalendarView = findViewById(R.id.CalenarioProgramar);

        savePlanButton = findViewById(R.id.btnSavePlan);

        saveVisitButton = findViewById(R.id.btnSaveVisita);

        final Intent intent = getIntent();
        // Without an intent the lookup never starts, so onClienteLoaded never runs and both save
        // buttons stay without listeners.
        if (intent != null) {
            ParseObject cliente = intent.getParcelableExtra("cliente");

            // Today's still-undefined activity for this client and user
            ParseQuery<ParseObject> gestion = new ParseQuery<>("Gestion");
            gestion.fromLocalDatastore();
            gestion.include("ClientePointer");
            // The client extra must be present and carry a ClientePointer, or requireNonNull
            // throws here. The match is on the name string, not on the pointer.
            gestion.whereEqualTo("Cliente", Objects.requireNonNull(Objects.requireNonNull(cliente).getParseObject("ClientePointer")).getString("Nombre"));
            String currentDate = Utils.today();
            gestion.whereEqualTo("checkIn_Fecha", currentDate);
            gestion.whereEqualTo("Usuario", currentUser);
            gestion.whereEqualTo("hora_checkOut", getString(R.string.sin_definir));
            gestion.whereEqualTo("Gestion", getString(R.string.actividad_sin_definir));
            // Only the first match is used. onClienteLoaded takes the same name view, the fetched
            // Gestion and the error.
            gestion.getFirstInBackground(new VisitFormFetchCallback(this,txtNombreCliente));

        }

        String[] items = getResources().getStringArray(R.array.Actividad);
        // Arrays.asList gives a fixed-size list backed by the resource array.
        selectedChips = Arrays.asList(items);

        viewModel = new ViewModelProvider(this).get(VisitViewModel.class);
        // Starts as ready so the send button shows its normal state; the observer then calls
        // updateSaveButton with this value and with every later one.
        viewModel.readyToSave.setValue(true);
        viewModel.readyToSave.observe(this, this::updateSaveButton);

        btAddPics.setOnClickListener(this::onAddPhotosClicked);

        simpleCalendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            DecimalFormat decimalFormat = new DecimalFormat("00");
            // CalendarView months are zero-based, hence month + 1. Day 5 with month index 0 gives
            // "05-01-" followed by the year, the same dd-MM-yyyy shape the save methods use for
            // dates.
            selectedDate = decimalFormat.format(dayOfMonth) + "-" + decimalFormat.format(month + 1) + "-" + year;
        });

        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_dropdown_item_1line, selectedChips);
        chipInput.setAdapter(stringArrayAdapter);

        chipInput.setChipTokenizer(new ChipSpanChipTokenizer<>(this, new ChipSpanChipCreator() {
            // Chip icon depends on the activity type
            @Override
            public ChipSpan createChip(Context context, CharSequence data, Object inputSource) {
                Drawable icon = null;
                // Venta is matched against its string resource and the other names against literal
                // text; any text not listed gets the launcher icon.
                if (data.equals(getString(R.string.venta))) {
                    icon = ContextCompat.getDrawable(context, R.drawable.sell);
                } else if (data.equals("Cobro")) {
                    icon = ContextCompat.getDrawable(context, R.drawable.cheque);
                } else if (data.equals("Entrega")) {
                    icon = ContextCompat.getDrawable(context, R.drawable.box);
                } else if (data.equals("Cliente cerrado")) {
                    icon = ContextCompat.getDrawable(context, R.drawable.password);
                } else if (data.equals("Otro")) {
                    icon = ContextCompat.getDrawable(context, R.drawable.question);
                } else {
                    icon = ContextCompat.getDrawable(context, R.mipmap.ic_launcher_round);
                }
                return new ChipSpan(context, data, icon, inputSource);
            }

            @Override
            public void configureChip(ChipSpan chip, ChipConfiguration data) {
                // The default configuration is applied first, then the icon is set on the left
                // over a white background.
                super.configureChip(chip, data);
                chip.setShowIconOnLeft(true);
                chip.setIconBackgroundColor(Color.WHITE);
            }
        }, ChipSpan.class));

        // Tapping a chip removes it. For example, with activeChips [Venta, Cobro], tapping Cobro
        // leaves [Venta], rebuilds the input from it and hides the collection amount section.
        chipInput.setOnChipClickListener((chipInterface, motionEvent) -> {
            String selectedChip = chipInterface.getText().toString();
            activeChips.remove(selectedChip);
            chipInput.setText(activeChips);

            if (selectedChip.equals(getString(R.string.venta))) {
                ventaAmountLayout.setVisibility(View.GONE);
            } else if (selectedChip.equals(getString(R.string.cobro))) {
                cobroAmountLayout.setVisibility(View.GONE);
            } else if (selectedChip.equals(getString(R.string.entrega))) {
                entregaAmountLayout.setVisibility(View.GONE);
            }

        });


        opcionesVisita.setOnClickListener(this::onActivitiesClicked);

        notas.setOnClickListener(this::onNotasClicked);

        signaturePad = findViewById(R.id.signature_pad);
        // Signing holds the save until the signature file is made from the pad and uploaded. Only
        // an upload without an exception sets readyToSave back to true.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                viewModel.readyToSave.setValue(false);
            }

            @Override
            public void onSigned() {
                // The pad bitmap is written into memory as PNG, which ignores the quality value,
                // and wrapped as firma.png.
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                signaturePad.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
                // The field is set before the upload finishes, so saveVisit's signature check
                // passes from this point on. The send button stays unclickable until the callback
                // below sees no error.
                signatureFile = new ParseFile("firma.png", png.toByteArray());
                signatureFile.saveInBackground((SaveCallback) e -> {
                    if (e == null) {
                        viewModel.readyToSave.setValue(true);
                    }
                });
            }

            @Override
            public void onClear() {
                // Clearing drops the file but leaves readyToSave as it is.
                signatureFile = null;
            }
        });

        // The clear icon only clears the pad; the pad's onClear callback above then resets
        // signatureFile.
        clearSignature.setOnClickListener(view -> signaturePad.clear());

        // Passes the current flag: on the first tap the flag is true, so the section is shown and
        // the flag becomes false.
        photosToggle.setOnClickListener(view -> togglePhotos(expandedPhotos));

        calendarToggle.setOnClickListener(this::toggleCalendar);

    }

    /**
     * Reads expandedPlan directly. True shows the plan section with the fold icon, false hides it
     * with the unfold icon, and the flag flips after every tap.
     */
    public void toggleCalendar(View view) {
        calendarToggle.setCompoundDrawablesWithIntrinsicBounds(expandedPlan ? getResources().getDrawable(R.drawable.ic_fold, null) : getResources().getDrawable(R.drawable.ic_unfold, null), null, null, null);
        planSection.setVisibility(expandedPlan ? View.VISIBLE : View.GONE);
        expandedPlan = !expandedPlan;
    }

    /**
     * Receives the result of the Gestion lookup started in onCreate. On success it shows the
     * client name, looks for previous photos in the local datastore and binds both save buttons to
     * this Gestion. On an error nothing is bound, so neither button does anything.
     */
    public void onClienteLoaded(TextView txtNombreCliente,ParseObject gestion, ParseException e) {
        if (e == null) {
            txtNombreCliente.setText(Objects.requireNonNull(gestion.getParseObject("ClientePointer")).getString("Nombre"));
            ParseQuery<ParseObject> query = new ParseQuery<>("FotografiasPrevias");
            query.fromLocalDatastore();
            query.findInBackground(this::onPhotosLoaded);
            saveVisitButton.setOnClickListener(view -> saveVisit(gestion));
            savePlanButton.setOnClickListener(view -> this.onSaveRuteroClicked(gestion,view));
        }
    }

    /**
     * Observer of readyToSave. True restores the normal background and the send text; false makes
     * the button unclickable and shows the processing text on the pressed background.
     */
    public void updateSaveButton(Boolean ableToSave) {

        if (ableToSave) {
            saveVisitButton.setClickable(true);
            saveVisitButton.setBackground(getResources().getDrawable(R.drawable.button_background, null));
            saveVisitButton.setText(R.string.enviar);
        } else {
            saveVisitButton.setClickable(false);
            saveVisitButton.setText(R.string.procesando);
            saveVisitButton.setBackground(getResources().getDrawable(R.drawable.button_background_pressed, null));
        }
    }

    /**
     * Puts the progress bar in place of the plan button while a plan query or save runs.
     */
    public final void showPlanProgress(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        savePlanButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * The argument sets the new state, but the field is flipped either way. For example, with
     * expandedPhotos false, togglePhotos(true) shows the section and sets the flag to true, so the
     * next tap shows it again.
     */
    public final void togglePhotos(Boolean isExpanded) {
        photosToggle.setCompoundDrawablesWithIntrinsicBounds(isExpanded ? getResources().getDrawable(R.drawable.ic_fold, null) : getResources().getDrawable(R.drawable.ic_unfold, null), null, null, null);
        photosSection.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        expandedPhotos = !expandedPhotos;
    }

    /**
     * The dialog has one button, which cancels it and asks for the permissions. Dismissing it any
     * other way requests nothing.
     */
    public final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisiTitle));
        builder.setMessage(getString(R.string.permission_write_storage));
        builder.setNegativeButton(getString(R.string.please_grant_permissions), (dialog, which) -> {
            dialog.cancel();
            requestPhotoPermissions();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Static forwarders used by the permission callback built in requestPhotoPermissions.
     */
    public static void openPickerStatic(FormularioVisita activity) {
        activity.openPhotoPicker();
    }

    public static void showPermissionDialogStatic(FormularioVisita activity) {
        activity.showPermissionDialog();
    }

    /**
     * Builds the permission callback and stores it and the permission list in u and v, then checks
     * each permission itself.
     */
    public final void requestPhotoPermissions() {
        String[] permissions = {CAMERA, WRITE_EXTERNAL_STORAGE};
        c.k.a.c_2 requestCallback = new c.k.a.c_2() {
            @Override
            public void a() {
                FormularioVisita activity = FormularioVisita.this;
                // Opens this app's page in the system settings, addressed by a package: URI.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }
            @Override
            public void b() {
                FormularioVisita.openPickerStatic(FormularioVisita.this);
            }
            @Override
            public void c() {
                FormularioVisita.showPermissionDialogStatic(FormularioVisita.this);
            }
        };
        v = permissions;
        this.u = requestCallback;
        List<String> deniedPermissions = new ArrayList<>();
        // Collects only the denied permissions, so the request below asks for those alone. With
        // the camera granted and storage denied, it requests just WRITE_EXTERNAL_STORAGE.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        // When nothing is denied, the stored callback's b() is called directly, and it opens the
        // picker without any request.
        if (deniedPermissions.isEmpty()) {
            c.k.a.c_2 callback = this.u;
            if (callback != null) {
                callback.b();
            }
        } else {
            String[] deniedPermissionArray = new String[deniedPermissions.size()];
            deniedPermissions.toArray(deniedPermissionArray);
            ActivityCompat.requestPermissions(this, deniedPermissionArray, 999);
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 23 is the request code openPhotoPicker passes to forResult; any other code, or a
        // cancelled pick, changes nothing.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            // extra_result_selection holds the Uris that Matisse returns; data must not be null
            // here, or requireNonNull throws.
            List<Uri> Uris = Objects.requireNonNull(data).getParcelableArrayListExtra("extra_result_selection");
            // New picks are appended: picking 2 photos and later 3 leaves 5 in selectedPhotos,
            // because the limit of 4 applies to each picker run only.
            for (int i = 0; i < Uris.size(); i++) {
                selectedPhotos.add(new Foto(Uris.get(i)));
            }
            // The send button is disabled while the new batch is pending; the rebuilt adapter
            // receives the view model.
            viewModel.readyToSave.setValue(false);
            // The photos uploaded before stay uploaded: the new adapter keeps their files.
            List<ParseFile> uploaded = photoAdapter == null ? new ArrayList<>() : photoAdapter.uploadedFiles;
            photoAdapter = new PhotoAdapter(this, selectedPhotos, viewModel);
            photoAdapter.uploadedFiles = uploaded;
            photoList.setAdapter(photoAdapter);
        }
    }

    /**
     * Opens Matisse on images only, with counted selection, camera capture, at most 4 picks and an
     * ImageDimensions filter; the result returns to onActivityResult under code 23.
     */
    public final void openPhotoPicker() {
        Matisse.from(this)
                .choose(MimeType.ofImage(), true)
                .countable(true)
                .capture(true)
                .maxSelectable(4)
                .captureStrategy(new CaptureStrategy(true, "com.megaprofer.ec.provider", "userId"))
                .addFilter(new ImageDimensions(320, 320, 5120 * 1024))
                .gridExpectedSize((int) getResources().getDimension(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85F)
                .setOnSelectedListener((uris, pathList) -> {
                    // This listener only logs the paths; the Uris are read in onActivityResult.
                    Log.e("onSelected", "onSelected: pathList=" + pathList);

                })
                .imageEngine(new GlideEngine())
                .forResult(23);
    }

    /**
     * Handles the FotografiasPrevias objects found in the local datastore after the client loads.
     * Each object's foto string is parsed as a Uri, and if at least one exists a dialog asks
     * whether to reuse them.
     */
    public void onPhotosLoaded(List<ParseObject> photos, ParseException e) {
        if (e == null) {
            List<Uri> listUriPhotos = new ArrayList<>();
            for (ParseObject photo : photos) {
                listUriPhotos.add(Uri.parse(photo.getString("foto")));
                Log.i("Foto", "Si hay");
            }
            if (listUriPhotos.size() != 0) {
                new AlertDialog.Builder(this).setTitle(getString(R.string.titulo_fotos_pre)).setIcon(R.mipmap.ic_camara).setMessage(getString(R.string.mensaje_fotos_pre)).setNegativeButton(getString(R.string.No), (dialog, which) -> {
                    // Declining removes them from the local datastore.
                    clearPreviousPhotos();
                    dialog.dismiss();

                }).setPositiveButton(getString(R.string.si), (dialog, which) -> {
                    // pictures is the same list as selectedPhotos, so accepted photos join any
                    // already picked.
                    List<Foto> pictures = selectedPhotos;
                    for (Uri item : listUriPhotos) {
                        pictures.add(new Foto(item));
                    }
                    viewModel.setReadyToSave(Boolean.FALSE);
                    // Unlike in onActivityResult, this adapter does not take over the
                    // uploadedFiles of an earlier adapter.
                    photoAdapter = new PhotoAdapter(FormularioVisita.this, pictures, viewModel);
                    photoList.setAdapter(photoAdapter);
                    // Once the photos are on the form, their local objects are unpinned, so a
                    // later lookup no longer finds them.
                    clearPreviousPhotos();
                    togglePhotos(true);
                    dialog.dismiss();
                }).show();
            }
        } else {
            // Lookup errors are only logged.
            Log.i("Foto", Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * Handles the Notas lookup started by onNotasClicked. Any text other than an exactly empty one
     * is offered in a dialog and, if accepted, copied into the detail field; a null text also
     * counts as not empty. An empty text and a lookup error both show the same no-notes message.
     */
    public void onNotaLoaded(EditText edtNota, ParseObject nota, ParseException e) {
        if (e == null) {
            if (!Objects.equals(nota.getString("nota"), "")) {
                new AlertDialog.Builder(this).setTitle(getString(R.string.titulo_nota)).setIcon(R.mipmap.ic_notas).setMessage(getString(R.string.notas_mensaje) + " " + nota.getString("nota") + ". " + getString(R.string.desea_utilizarla)).setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss()).setPositiveButton(getString(R.string.si), (dialog, which) -> {
                    edtNota.setText(nota.getString("nota"));
                    dialog.dismiss();
                }).show();
            } else {
                Utils.showMessage(this, getString(R.string.sin_notas_titulo), getString(R.string.sin_notas_mensaje));
            }
        } else {
            Utils.showMessage(this, getString(R.string.sin_notas_titulo), getString(R.string.sin_notas_mensaje));
        }
    }

    /**
     * Shows the progress bar first. Then, on the server rather than the local datastore, it looks
     * for a Rutero with this client pointer, user and selected date; the result goes to
     * VisitObjectCallback with the Gestion.
     */
    public void onSaveRuteroClicked(ParseObject gestion, View view) {
        showPlanProgress(true);
        // With no date picked, selectedDate is null: the spinner is hidden again and the user is
        // asked to choose a date.
        if (selectedDate != null) {
            ParseQuery<ParseObject> rutero = new ParseQuery<>("Rutero");
            ParseObject clientePointer = Objects.requireNonNull(gestion).getParseObject("ClientePointer");
            rutero.whereEqualTo("ClientePointer", clientePointer);
            ParseUser user = ParseUser.getCurrentUser();
            rutero.whereEqualTo("UsuarioPointer", user);
            rutero.whereEqualTo("checkIn_Fecha", selectedDate);
            rutero.getFirstInBackground(new VisitObjectCallback(this,gestion));
        } else {
            showPlanProgress(false);
            Utils.showMessage(this, getString(R.string.elegir_fecha), getString(R.string.elegir_fecha_mensaje));
        }
    }

    /**
     * A null rutero is treated as "none found" whatever e holds. Only a successful save disables
     * the plan button; a failed one shows it again, with a message.
     */
    public void onRuteroQueried(ParseObject gestion,ParseObject rutero, final ParseException e) {
        // A plan already stored for that client, user and day stops a second one.
        if (rutero != null) {
            showPlanProgress(false);
            Utils.showMessage(this, getString(R.string.ya_existe_rutero), getString(R.string.ya_existe_rutero_mensaje));
        } else {
            ParseObject newRutero = new ParseObject("Rutero");
            // The user's nombre and the client's Ubicacion point, pointer and name must all exist,
            // or requireNonNull throws before anything is saved.
            newRutero.put("User", Objects.requireNonNull(ParseUser.getCurrentUser().getString("nombre")));
            newRutero.put("UsuarioPointer", ParseUser.getCurrentUser());
            newRutero.put("Coord_Actividad", Objects.requireNonNull(Objects.requireNonNull(Objects.requireNonNull(gestion).getParseObject("ClientePointer")).getParseGeoPoint("Ubicacion")));
            newRutero.put("ClientePointer", Objects.requireNonNull(gestion.getParseObject("ClientePointer")));
            newRutero.put("Cliente", Objects.requireNonNull(Objects.requireNonNull(gestion.getParseObject("ClientePointer")).getString("Nombre")));
            newRutero.put("checkIn_Fecha", selectedDate);
            newRutero.saveInBackground(e1 -> {
                if (e1 == null) {
                    showPlanProgress(false);
                    Utils.showMessage(FormularioVisita.this, getString(R.string.guardado_exito), getString(R.string.guardado_exito_mensaje) + " " + selectedDate);
                    savePlanButton.setBackgroundResource(R.mipmap.ic_save_unsele);
                    savePlanButton.setClickable(false);
                    savePlanButton.setEnabled(false);
                } else {
                    showPlanProgress(false);
                    Utils.showMessage(FormularioVisita.this, getString(R.string.oops), getString(R.string.algo_salio_mal));
                }
            });
        }
    }

    /**
     * Takes the first Notas object in the local datastore, with no filter, and passes it with the
     * detail field to VisitFieldFetchCallback.
     */
    public void onNotasClicked(View view) {
        ParseQuery<ParseObject> notasQuery = new ParseQuery<>("Notas");
        notasQuery.fromLocalDatastore();
        notasQuery.getFirstInBackground(new VisitFieldFetchCallback(this,detailInput));
    }

    /**
     * If either permission is missing, the explanation dialog is shown instead of requesting at
     * once; the request comes from that dialog's button.
     */
    public void onAddPhotosClicked(View view) {
        String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, CAMERA};
        boolean hasPermissions = true;
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                hasPermissions = false;
            }
        }
        if (hasPermissions) {
            openPhotoPicker();
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Completes the given Gestion as an "other" activity, then makes one copy for each extra flag
     * and completes it with that activity's save method, so each selected activity ends up as a
     * separate Gestion.
     */
    public final void saveOtherVisit(final ParseObject gestion, boolean ventaActividad, boolean cobroActividad, boolean entregaActividad) {
        // Check-out date and time come from the device clock, formatted dd-MM-yyyy and HH:mm in
        // the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat stf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String checkOutDate = sdf.format(new Date());
        String checkOutTime = stf.format(new Date());
        // Detalle is written only when the field has text, so an empty field leaves any stored
        // value as it was.
        if (!TextUtils.isEmpty(detailInput.getText().toString())) {
            gestion.put("Detalle", detailInput.getText().toString());
        }
        gestion.put("Tipo", "cliente");
        gestion.put("Gestion", getString(R.string.otro));
        // The user's nombre and Ciudad must be set, or requireNonNull throws before the save is
        // queued.
        gestion.put("User", Objects.requireNonNull(currentUser.getString("nombre")));
        gestion.put("hora_checkOut", checkOutTime);
        gestion.put("checkOut_Fecha", checkOutDate);
        gestion.put("Zona", Objects.requireNonNull(currentUser.getString("Ciudad")));
        // This path queues the save with saveEventually, like the other save methods, so that the
        // visit reaches the server once it can.
        gestion.saveEventually();
        // Pinning also keeps the completed visit in the local datastore.
        gestion.pinInBackground();
        // Photos are linked to this Gestion and again to each copy below, because every save
        // method calls uploadPhotos.
        uploadPhotos(gestion);

        // Copies are completed with all flags false, so they start no further copies.
        if (ventaActividad) {
            ParseObject gestionRutero = copyGestion(gestion);
            saveSaleVisit(gestionRutero, false);
        }

        if (cobroActividad) {
            ParseObject gestionRutero = copyGestion(gestion);
            saveCobroVisit(gestionRutero);

        }

        if (entregaActividad) {
            ParseObject gestionRutero = copyGestion(gestion);
            saveEntregaVisit(gestionRutero, false, false);
        }
    }

    /**
     * Completes a Gestion as a sale: signature if present, detail, amount, order number and
     * check-out data. With cobroActividad it then completes a copy as a collection. When called
     * from saveVisit, the order number and amount are already required.
     */
    public final void saveSaleVisit(final ParseObject gestion, boolean cobroActividad) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat stf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String checkOutDate = sdf.format(new Date());
        String checkOutTime = stf.format(new Date());
        if (signatureFile != null) {
            gestion.put("Firma", signatureFile);
        }
        if (!TextUtils.isEmpty(detailInput.getText().toString())) {
            gestion.put("Detalle", detailInput.getText().toString());

        }
        gestion.put("Tipo", "cliente");
        gestion.put("User", Objects.requireNonNull(currentUser.getString("nombre")));
        gestion.put("Gestion", getString(R.string.venta));
        // The amount is stored as text with a dollar sign in front, for example 150.50 becomes
        // "$150.50"; nothing parses it as a number.
        gestion.put("Monto_Desc", "$" + ventaAmountInput.getText().toString());

        if (!TextUtils.isEmpty(ventaOrderInput.getText().toString())) {
            gestion.put("NumOrden", ventaOrderInput.getText().toString());

        }
        gestion.put("hora_checkOut", checkOutTime);
        gestion.put("checkOut_Fecha", checkOutDate);
        gestion.put("Zona", Objects.requireNonNull(currentUser.getString("Ciudad")));
        gestion.saveEventually();
        gestion.pinInBackground();
        uploadPhotos(gestion);

        if (cobroActividad) {
            ParseObject gestionRutero = copyGestion(gestion);
            saveCobroVisit(gestionRutero);
        }
    }

    // Saves every uploaded photo of the adapter linked to the given visit
    public final void uploadPhotos(final ParseObject gestion) {
        // Nothing happens without an adapter or without uploaded files. Each file gets its own
        // Fotografias object pointing to the file, the visit and the user, and failures are only
        // logged. With two files and a sale plus a collection, four Fotografias objects are saved,
        // two per Gestion.
        if (photoAdapter != null) {
            if (photoAdapter.uploadedFiles != null && photoAdapter.uploadedFiles.size() != 0) {
                for (ParseFile file : photoAdapter.uploadedFiles
                ) {
                    ParseObject fotoUsuario = new ParseObject("Fotografias");
                    fotoUsuario.put("foto", file);
                    fotoUsuario.put("visita", gestion);
                    fotoUsuario.put("Usuario", ParseUser.getCurrentUser());
                    SaveCallback callback = e -> {
                        if (e != null) {
                            Log.i("foto", Objects.requireNonNull(e.getMessage()));
                        }
                    };
                    fotoUsuario.saveInBackground(callback);
                }
            }
        }
    }

    /**
     * Completes a Gestion as a delivery. NumOrden is always written, and saveVisit requires it to
     * be filled; no amount is set. The sale and collection flags each complete a copy.
     */
    public final void saveEntregaVisit(final ParseObject gestion, boolean ventaActividad, boolean cobroActividad) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat stf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String checkOutDate = sdf.format(new Date());
        String checkOutTime = stf.format(new Date());
        if (!TextUtils.isEmpty(detailInput.getText().toString())) {

            gestion.put("Detalle", detailInput.getText().toString());
        }
        // saveVisit refuses a delivery without a signature, so Firma is present whenever this runs
        // from there.
        if (signatureFile != null) {
            gestion.put("Firma", signatureFile);
        }
        gestion.put("NumOrden", entregaOrderInput.getText().toString());
        gestion.put("Tipo", "cliente");
        gestion.put("User", Objects.requireNonNull(currentUser.getString("nombre")));
        gestion.put("Gestion", getString(R.string.entrega));
        gestion.put("hora_checkOut", checkOutTime);
        gestion.put("checkOut_Fecha", checkOutDate);
        gestion.put("Zona", Objects.requireNonNull(currentUser.getString("Ciudad")));
        gestion.saveEventually();
        gestion.pinInBackground();

        uploadPhotos(gestion);

        if (ventaActividad) {
            ParseObject gestionRutero = copyGestion(gestion);
            saveSaleVisit(gestionRutero, false);
        }

        if (cobroActividad) {
            ParseObject gestionRutero = copyGestion(gestion);
            saveCobroVisit(gestionRutero);

        }
    }

    /**
     * Completes a Gestion as a collection, with the amount after a "$" and the order number when
     * given. It makes no copies, so it ends every chain.
     */
    public final void saveCobroVisit(final ParseObject gestion) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat stf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String checkOutDate = sdf.format(new Date());
        String checkOutTime = stf.format(new Date());
        if (signatureFile != null) {
            gestion.put("Firma", signatureFile);
        }
        if (!TextUtils.isEmpty(detailInput.getText().toString())) {
            gestion.put("Detalle", detailInput.getText().toString());

        }
        gestion.put("Tipo", "cliente");
        gestion.put("User", Objects.requireNonNull(currentUser.getString("nombre")));
        gestion.put("Gestion", getString(R.string.cobro));
        gestion.put("Monto_Desc", "$" + cobroAmountInput.getText().toString());
        if (!TextUtils.isEmpty(cobroOrderInput.getText().toString())) {
            gestion.put("NumOrden", cobroOrderInput.getText().toString());

        }
        gestion.put("hora_checkOut", checkOutTime);
        gestion.put("checkOut_Fecha", checkOutDate);
        gestion.put("Zona", Objects.requireNonNull(currentUser.getString("Ciudad")));
        gestion.saveEventually();
        gestion.pinInBackground();

        uploadPhotos(gestion);
    }

    /**
     * Completes a Gestion as a closed client, with only detail and check-out data and no
     * signature; each extra flag completes a copy with its own save method.
     */
    public final void saveClosedVisit(final ParseObject gestion, boolean ventaActividad, boolean cobroActividad, boolean entregaActividad) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat stf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String checkOutDate = sdf.format(new Date());
        String checkOutTime = stf.format(new Date());
        if (!TextUtils.isEmpty(detailInput.getText().toString())) {

            gestion.put("Detalle", detailInput.getText().toString());
        }
        gestion.put("Tipo", "cliente");
        gestion.put("User", Objects.requireNonNull(currentUser.getString("nombre")));
        gestion.put("Gestion", getString(R.string.cerrado));
        gestion.put("hora_checkOut", checkOutTime);
        gestion.put("checkOut_Fecha", checkOutDate);
        gestion.put("Zona", Objects.requireNonNull(currentUser.getString("Ciudad")));
        gestion.saveEventually();
        gestion.pinInBackground();
        uploadPhotos(gestion);

        if (ventaActividad) {
            ParseObject gestionRutero = copyGestion(gestion);
            saveSaleVisit(gestionRutero, false);
        }

        if (cobroActividad) {
            ParseObject gestionRutero = copyGestion(gestion);
            saveCobroVisit(gestionRutero);

        }

        if (entregaActividad) {
            ParseObject gestionRutero = copyGestion(gestion);
            saveEntregaVisit(gestionRutero, false, false);
        }
    }

    // Marks the local visit state as closed and finishes the screen
    public final void closeVisitState() {
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> gestion = new ParseQuery<>("EstadoVisita");
        gestion.fromLocalDatastore();
        gestion.whereEqualTo("User", user);
        // Runs asynchronously after the save calls have queued their work. If the user has no
        // EstadoVisita in the local datastore, no result is set and the screen stays open.
        gestion.getFirstInBackground((object, e) -> {
            if (object != null) {
                object.put("visitaAbierta", false);
                object.pinInBackground();
                clearPreviousPhotos();
                // RESULT_OK with an empty intent is returned to the caller before the screen
                // finishes.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    // Builds a new "Gestion" for the same client check-in
    public final ParseObject copyGestion(final ParseObject gestion) {
        // Only check-in data is carried over: coordinates, check-in date and time, client pointer
        // and name, and the description. Activity, detail and check-out fields are left to the
        // save method. Each copied value must be present, or requireNonNull throws.
        final ParseObject gestionRutero = new ParseObject("Gestion");
        gestionRutero.put("Usuario", currentUser);
        gestionRutero.put("Coord_Actividad", Objects.requireNonNull(gestion.getParseGeoPoint("Coord_Actividad")));
        gestionRutero.put("checkIn_Fecha", Objects.requireNonNull(gestion.getString("checkIn_Fecha")));
        gestionRutero.put("hora_checkIn", Objects.requireNonNull(gestion.getString("hora_checkIn")));
        gestionRutero.put("ClientePointer", Objects.requireNonNull(gestion.getParseObject("ClientePointer")));
        // Depends on the pointed client being loaded, which the onCreate query's include of
        // ClientePointer provides.
        gestionRutero.put("Cliente", Objects.requireNonNull(Objects.requireNonNull(gestion.getParseObject("ClientePointer")).getString("Nombre")));
        gestionRutero.put("Tipo", "cliente");
        gestionRutero.put("Zona", Objects.requireNonNull(currentUser.getString("Ciudad")));
        gestionRutero.put("Descripcion", Objects.requireNonNull(gestion.getString("Descripcion")));
        return gestionRutero;
    }

    /**
     * Unpins every FotografiasPrevias object in the local datastore; a query error skips the
     * unpinning without a message. Server data is not touched.
     */
    public final void clearPreviousPhotos() {
        ParseQuery<ParseObject> gestion = new ParseQuery<>("FotografiasPrevias");
        gestion.fromLocalDatastore();
        gestion.findInBackground((fotos, e) -> {
            if (e == null) {
                for (ParseObject object :
                        fotos) {
                    object.unpinInBackground();
                }
            }
        });
    }

    // Validates the required fields, then saves the visit for the chosen activity combination
    public final void saveVisit(final ParseObject gestion) {
        // Chip texts are compared with string resources, so the five flags depend on the text
        // those resources hold.
        Boolean ventaActividad = chipInput.getChipValues().contains(getString(R.string.venta));
        Boolean cobroActividad = chipInput.getChipValues().contains(getString(R.string.cobro));
        Boolean entregaActividad = chipInput.getChipValues().contains(getString(R.string.entrega));
        Boolean cerradoActividad = chipInput.getChipValues().contains(getString(R.string.cerrado));
        Boolean otroActividad = chipInput.getChipValues().contains(getString(R.string.otro));

        // Checks run in order and stop at the first failure: no chips, then delivery order number
        // and signature, then sale order and amount, then collection order and amount. Errors show
        // on the field, except the missing signature, which shows a toast.
        if (chipInput.getChipValues().size() == 0) {
            chipInput.setError(getString(R.string.campo_requerido));
        } else if (chipInput.getChipValues().contains(getString(R.string.entrega)) && TextUtils.isEmpty(entregaOrderInput.getText())) {
            entregaOrderInput.setError(getString(R.string.campo_requerido));
        } else if (chipInput.getChipValues().contains(getString(R.string.entrega)) && signatureFile == null) {
            Utils.showToast(getApplicationContext(), getString(R.string.entregas_firma));
        } else if (chipInput.getChipValues().contains(getString(R.string.venta)) && TextUtils.isEmpty(ventaOrderInput.getText())) {
            ventaOrderInput.setError(getString(R.string.campo_requerido));
        } else if (chipInput.getChipValues().contains(getString(R.string.venta)) && TextUtils.isEmpty(ventaAmountInput.getText())) {
            ventaAmountInput.setError(getString(R.string.campo_requerido));
        } else if (chipInput.getChipValues().contains(getString(R.string.cobro)) && TextUtils.isEmpty(cobroOrderInput.getText())) {
            cobroOrderInput.setError(getString(R.string.campo_requerido));
        } else if (chipInput.getChipValues().contains(getString(R.string.cobro)) && TextUtils.isEmpty(cobroAmountInput.getText())) {
            cobroAmountInput.setError(getString(R.string.campo_requerido));

        } else if (ventaActividad && !cobroActividad && !entregaActividad && !otroActividad && !cerradoActividad) {

            saveSaleVisit(gestion, false);
            closeVisitState();
        } else if (!ventaActividad && cobroActividad && !entregaActividad && !otroActividad && !cerradoActividad) {

            saveCobroVisit(gestion);
            closeVisitState();
        } else if (!ventaActividad && !cobroActividad && entregaActividad && !otroActividad && !cerradoActividad) {
            saveEntregaVisit(gestion, false, false);
            closeVisitState();
        } else if (!ventaActividad && !cobroActividad && !entregaActividad && !otroActividad && cerradoActividad) {

            saveClosedVisit(gestion, false, false, false);
            closeVisitState();
        } else if (!ventaActividad && !cobroActividad && !entregaActividad && otroActividad && !cerradoActividad) {
            saveOtherVisit(gestion, false, false, false);
            closeVisitState();
        } else if (ventaActividad && cobroActividad && !entregaActividad && !otroActividad && !cerradoActividad) {
            saveSaleVisit(gestion, true);
            closeVisitState();
        } else if (ventaActividad && !cobroActividad && entregaActividad && !otroActividad && !cerradoActividad) {
            saveEntregaVisit(gestion, true, false);
            closeVisitState();
        } else if (ventaActividad && !cobroActividad && !entregaActividad && otroActividad && !cerradoActividad) {
            saveOtherVisit(gestion, true, false, false);
            closeVisitState();
        } else if (ventaActividad && !cobroActividad && !entregaActividad && !otroActividad) {
            saveClosedVisit(gestion, true, false, false);
            closeVisitState();
        } else if (!ventaActividad && cobroActividad && entregaActividad && !otroActividad && !cerradoActividad) {
            saveEntregaVisit(gestion, false, true);
            closeVisitState();
        } else if (!ventaActividad && cobroActividad && !entregaActividad && otroActividad && !cerradoActividad) {
            saveOtherVisit(gestion, false, true, false);
            closeVisitState();
        } else if (!ventaActividad && cobroActividad && !entregaActividad && !otroActividad) {
            saveClosedVisit(gestion, false, true, false);
            closeVisitState();
        } else if (!ventaActividad && !cobroActividad && entregaActividad && otroActividad && !cerradoActividad) {
            saveOtherVisit(gestion, false, false, true);
            closeVisitState();
        } else if (!ventaActividad && !cobroActividad && entregaActividad && !otroActividad) {
            saveClosedVisit(gestion, false, false, true);
            closeVisitState();
        } else {
            // Any other combination, such as three activities, is saved by none of the branches.
            Utils.showToast(getApplicationContext(), getString(R.string.combinacion_no_valida));
        }
    }

    /**
     * While the closed-client chip is active, the list is not offered. Otherwise a dialog lists
     * every activity in selectedChips through ActivityAdapter, which gets this activity as
     * listener and the dialog itself.
     */
    public void onActivitiesClicked(View view) {
        if (!activeChips.contains(getString(R.string.cerrado))) {
            List<String> selectedActivities = selectedChips;
            // The root view only supplies layout parameters; attachToRoot is false, so the
            // inflated view is not added to the screen but set on the dialog.
            View dialogView = LayoutInflater.from(FormularioVisita.this).inflate(R.layout.actividades_list, (ViewGroup) findViewById(R.id.activity_formulario_visita), false);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FormularioVisita.this);
            dialogBuilder.setView(dialogView);
            RecyclerView optionsList = dialogView.findViewById(R.id.rvActividades);
            final AlertDialog dialog = dialogBuilder.create();
            optionsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            ActivityAdapter activityAdapter = new ActivityAdapter(selectedActivities, FormularioVisita.this, dialog);
            optionsList.setAdapter(activityAdapter);
            dialogBuilder.setCancelable(true);
            dialog.show();
        } else {
            Utils.showToast(getApplicationContext(), getString(R.string.elimine_cliente_cerrado));
        }
    }
}
