/*
 * Exercises FormularioVisita against the back end and the local Parse datastore.
 * signInWithOpenVisit signs in an administrator of a fresh zone, and newOpenVisit saves a client
 * and pins an unfinished Gestion for it. open passes that Gestion to the form as the cliente
 * extra. The fields zona, cliente, visita and form carry this state between helpers and
 * assertions, so signing in must come before open. Tests drive the form's real widgets: the
 * activity dialog, chips, order and amount inputs, signature pad, photo list, notes and plan
 * calendar. They check toasts, dialogs, visibility, pinned rows and the rows the server holds.
 */
package com.mellalix.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zhihu.matisse.ui.MatisseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** FormularioVisita: closing a client visit that the field activities opened. */
@RunWith(RobolectricTestRunner.class)
public class VisitFormTest extends Backend {

    /**
     * New for each test; every saved Gestion row is expected to carry it in Zona.
     */
    private String zona;
    /**
     * Saved to the server, so its objectId can key the Gestion, Rutero and Fotografias queries.
     */
    private ParseObject cliente;
    /**
     * Pinned locally and not saved here; the form receives it through the intent.
     */
    private ParseObject visita;
    /**
     * The activity built by the latest open; choose, sign and the assertions act on it.
     */
    private FormularioVisita form;

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
    }

    /** Signs in, then pins today's open visit of a new client as the field activities do. */
    private void signInWithOpenVisit() throws Exception {
        zona = "Zona " + UUID.randomUUID();
        String email = newEmail();
        createAdministrator(email, zona);
        signInToDrawer(email, zona);
        newOpenVisit();
    }

    private void newOpenVisit() throws Exception {
        // The random four-character suffix keeps each client's name unique, so open's wait on the
        // name cannot be met by an earlier client's form.
        cliente = new ParseObject("Clientes");
        cliente.put("Nombre", "ACME " + UUID.randomUUID().toString().substring(0, 4));
        cliente.put("Ubicacion", new ParseGeoPoint(4.5, -74.0));
        cliente.save();
        visita = new ParseObject("Gestion");
        visita.put("Cliente", cliente.getString("Nombre"));
        visita.put("ClientePointer", cliente);
        visita.put("Usuario", ParseUser.getCurrentUser());
        visita.put("checkIn_Fecha", today());
        visita.put("hora_checkIn", "09:00");
        visita.put("hora_checkOut", "sin_definir");
        visita.put("Gestion", "actividad_sin_definir");
        visita.put("Coord_Actividad", new ParseGeoPoint(4.5, -74.0));
        visita.put("Descripcion", cliente.getString("Nombre"));
        // pin stores the visit only in the local datastore, so the server holds no Gestion for
        // this client until the form saves.
        visita.pin();
    }

    private ActivityController<FormularioVisita> open() throws Exception {
        // Each call builds a new activity from the same pinned visit, so a test can reopen the
        // form after a save or a failure.
        ActivityController<FormularioVisita> controller = Robolectric.buildActivity(FormularioVisita.class,
                new Intent().putExtra("cliente", visita)).setup();
        form = controller.get();
        // The client's name appearing means the form has loaded the visit; later widget access
        // depends on it.
        waitFor(() -> cliente.getString("Nombre").equals(
                ((TextView) form.findViewById(R.id.txtNombreCliente)).getText().toString()));
        return controller;
    }

    private void choose(String activity) {
        form.findViewById(R.id.imOpcionesVisitas).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rvActividades);
        // Robolectric lays out nothing by itself, so the dialog's list is measured and laid out to
        // create its row views before one is tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Rows follow form.selectedChips, so an activity's index there is its row; an unknown
        // activity gives index -1, getChildAt returns null and the click throws.
        list.getChildAt(form.selectedChips.indexOf(activity)).performClick();
        idleFor(0);
    }

    private void sign() {
        View pad = form.findViewById(R.id.signature_pad);
        // All three events share one timestamp; only the actions and coordinates differ.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Touching the pad already blocks saving, before the stroke is finished.
        assertFalse(form.saveVisitButton.isClickable());
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 40, 0));
        // Lifting the finger ends the stroke; callers then wait for the save button to become
        // clickable again.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 20, 0));
    }

    @Test
    public void previousPhotosAreOfferedShownAndUploadedOrDropped() throws Exception {
        signInWithOpenVisit();
        // png(40, 30) bytes go into the app cache, and the pinned FotografiasPrevias row holds
        // that file's URI in foto.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "previa.png");
        Files.write(picture.toPath(), png(40, 30));
        ParseObject previa = new ParseObject("FotografiasPrevias");
        previa.put("foto", Uri.fromFile(picture).toString());
        previa.pin();
        open();
        waitFor(() -> form.getString(R.string.titulo_fotos_pre).equals(dialogTitle()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the offer adds the previous photo to the form's photo list and shows the photo
        // section.
        idleFor(0);
        assertEquals(1, form.photoAdapter.getItemCount());
        assertEquals(View.VISIBLE, form.photosSection.getVisibility());
        // Laying out the list binds its rows, which the following wait for an upload relies on.
        form.photoList.measure(0, 0);
        form.photoList.layout(0, 0, 1000, 2000);
        waitFor(() -> form.photoAdapter.uploadedFiles.size() == 1 && form.saveVisitButton.isClickable());
        // Once handled, the pinned FotografiasPrevias row is removed from the local datastore.
        waitFor(() -> count(ParseQuery.getQuery("FotografiasPrevias").fromLocalDatastore()) == 0);

        // A second previous photo, for a second opening of the form.
        ParseObject another = new ParseObject("FotografiasPrevias");
        another.put("foto", Uri.fromFile(picture).toString());
        another.pin();
        open();
        waitFor(() -> form.getString(R.string.titulo_fotos_pre).equals(dialogTitle()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining leaves the form with no photo adapter, and the pinned row is still removed.
        idleFor(0);
        assertNull(form.photoAdapter);
        waitFor(() -> count(ParseQuery.getQuery("FotografiasPrevias").fromLocalDatastore()) == 0);
    }

    /**
     * Turns the checked exception of count into AssertionError so it can run inside a waitFor
     * lambda.
     */
    private static int count(ParseQuery<ParseObject> query) {
        try {
            return query.count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void activitiesAreChosenTwoAtMostAndAClosedClientStandsAlone() throws Exception {
        signInWithOpenVisit();
        open();
        // Each chosen activity reveals its own amount section.
        choose("Venta");
        assertEquals(View.VISIBLE, form.ventaAmountLayout.getVisibility());
        choose("Cobro");
        assertEquals(View.VISIBLE, form.cobroAmountLayout.getVisibility());
        assertEquals(Arrays.asList("Venta", "Cobro"), form.chipInput.getChipValues());
        // A third choice is refused with a toast, and its section stays hidden.
        choose("Entrega");
        assertEquals(form.getString(R.string.maximo_dos_opciones), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.entregaAmountLayout.getVisibility());

        // A tap on a chip removes it and hides its section.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        // After measuring and layout, an ACTION_UP at the input's origin lands on the first chip,
        // Venta.
        form.chipInput.measure(0, 0);
        form.chipInput.layout(0, 0, 1000, 200);
        form.chipInput.onTouchEvent(tap);
        assertEquals(Arrays.asList("Cobro"), form.chipInput.getChipValues());
        assertEquals(View.GONE, form.ventaAmountLayout.getVisibility());

        // The order number typed here must be wiped when Cliente cerrado takes over.
        form.ventaOrderInput.setText("A-1");
        // Cliente cerrado replaces every other chip and hides the Cobro and signature sections.
        choose("Cliente cerrado");
        assertEquals(Arrays.asList("Cliente cerrado"), form.chipInput.getChipValues());
        assertEquals(View.GONE, form.cobroAmountLayout.getVisibility());
        assertEquals(View.GONE, form.signatureLayout.getVisibility());
        assertEquals("", form.ventaOrderInput.getText().toString());
        // With Cliente cerrado chosen, the options button refuses to open and asks for it to be
        // removed first.
        form.findViewById(R.id.imOpcionesVisitas).performClick();
        assertEquals(form.getString(R.string.elimine_cliente_cerrado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChecksComeInOrderOneAtATime() throws Exception {
        signInWithOpenVisit();
        open();
        // Each click stops at the first failing check. The order is: no activity, then the Entrega
        // order and its signature, then for Venta and for Cobro the order number before the
        // amount.
        form.saveVisitButton.performClick();
        assertEquals(form.getString(R.string.campo_requerido), form.chipInput.getError());
        choose("Entrega");
        form.saveVisitButton.performClick();
        assertEquals(form.getString(R.string.campo_requerido), form.entregaOrderInput.getError());
        form.entregaOrderInput.setText("E-1");
        form.saveVisitButton.performClick();
        assertEquals(form.getString(R.string.entregas_firma), ShadowToast.getTextOfLatestToast());
        // setText on the chip input replaces the chosen activities directly, without the dialog.
        form.chipInput.setText(Arrays.asList("Venta"));
        form.saveVisitButton.performClick();
        assertEquals(form.getString(R.string.campo_requerido), form.ventaOrderInput.getError());
        form.ventaOrderInput.setText("V-1");
        form.saveVisitButton.performClick();
        assertEquals(form.getString(R.string.campo_requerido), form.ventaAmountInput.getError());
        form.chipInput.setText(Arrays.asList("Cobro"));
        form.saveVisitButton.performClick();
        assertEquals(form.getString(R.string.campo_requerido), form.cobroOrderInput.getError());
        form.cobroOrderInput.setText("C-1");
        form.saveVisitButton.performClick();
        assertEquals(form.getString(R.string.campo_requerido), form.cobroAmountInput.getError());
        // Every check so far failed, so the form is still open.
        assertFalse(form.isFinishing());

        // Three activities match no way of saving, and the form says so.
        form.cobroAmountInput.setText("80");
        form.ventaAmountInput.setText("150");
        form.chipInput.setText(Arrays.asList("Venta", "Cobro", "Otro"));
        form.saveVisitButton.performClick();
        assertEquals(form.getString(R.string.combinacion_no_valida), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** Fills what each chosen activity needs and saves; returns the visit's Gestion rows on the server. */
    private JSONArray save(List<String> activities) throws Exception {
        // Each call opens a fresh form for the currently pinned visit, which the combination loop
        // replaces every round.
        ActivityController<FormularioVisita> controller = open();
        form.chipInput.setText(activities);
        // Every input is filled regardless of the activities, so the same call serves each
        // combination.
        form.ventaOrderInput.setText("V-1");
        form.ventaAmountInput.setText("150");
        form.cobroOrderInput.setText("C-1");
        form.cobroAmountInput.setText("80");
        form.entregaOrderInput.setText("E-1");
        form.detailInput.setText("semanal");
        // Entrega needs a signature, and saving must wait until its upload makes the button
        // clickable again.
        if (activities.contains("Entrega")) {
            sign();
            waitFor(form.saveVisitButton::isClickable);
        }
        form.saveVisitButton.performClick();
        waitFor(form::isFinishing);
        // The form finishes with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // A Parse where clause matching the client pointer, URL-encoded in the queries below.
        String where = "{\"ClientePointer\":" + pointer("Clientes", cliente.getObjectId()) + "}";
        waitFor(() -> {
            try {
                // The server answers with an error while the class is still being created.
                JSONArray rows = call("GET", "classes/Gestion?where=" + java.net.URLEncoder.encode(where, "UTF-8"), null)
                        .optJSONArray("results");
                // optJSONArray gives null on the error answer, so the wait simply polls again.
                return rows != null && rows.length() == activities.size();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A fresh fetch after the wait supplies the rows for the assertions.
        return call("GET", "classes/Gestion?where=" + java.net.URLEncoder.encode(where, "UTF-8"), null)
                .getJSONArray("results");
    }

    @Test
    public void everyHandledCombinationSavesAGestionPerActivity() throws Exception {
        signInWithOpenVisit();
        // Five single activities and nine pairs, set straight on the chip input.
        List<List<String>> combinations = Arrays.asList(Arrays.asList("Venta"), Arrays.asList("Cobro"),
                Arrays.asList("Entrega"), Arrays.asList("Cliente cerrado"), Arrays.asList("Otro"),
                Arrays.asList("Venta", "Cobro"), Arrays.asList("Venta", "Entrega"), Arrays.asList("Venta", "Otro"),
                Arrays.asList("Venta", "Cliente cerrado"), Arrays.asList("Cobro", "Entrega"),
                Arrays.asList("Cobro", "Otro"), Arrays.asList("Cobro", "Cliente cerrado"),
                Arrays.asList("Entrega", "Otro"), Arrays.asList("Entrega", "Cliente cerrado"));
        for (List<String> activities : combinations) {
            // Each round saves a different client's visit, so the rows found belong to this
            // combination alone.
            JSONArray rows = save(activities);
            java.util.Set<String> saved = new java.util.HashSet<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                saved.add(row.getString("Gestion"));
                // Every row carries the visit's shared data: type cliente, the signed-in user's
                // name, the zone, today's check-out date and the detail text.
                assertEquals("cliente", row.getString("Tipo"));
                assertEquals("ana maria", row.getString("User"));
                assertEquals(zona, row.getString("Zona"));
                assertEquals(today(), row.getString("checkOut_Fecha"));
                assertEquals("semanal", row.getString("Detalle"));
                if (row.getString("Gestion").equals("Venta")) {
                    // The amount is stored with a dollar sign, so 150 typed gives "$150".
                    assertEquals("$150", row.getString("Monto_Desc"));
                    assertEquals("V-1", row.getString("NumOrden"));
                }
                if (row.getString("Gestion").equals("Entrega")) {
                    // The signature is stored as a Parse File.
                    assertEquals("File", row.getJSONObject("Firma").getString("__type"));
                }
            }
            // The set of Gestion values must equal the chosen activities, in any order; the list
            // is the failure message.
            assertEquals(activities.toString(), new java.util.HashSet<>(activities), saved);
            // Saving also marks the user's pinned EstadoVisita as no longer open.
            ParseObject estado = ParseQuery.getQuery("EstadoVisita").fromLocalDatastore()
                    .whereEqualTo("User", ParseUser.getCurrentUser()).getFirst();
            assertFalse(estado.getBoolean("visitaAbierta"));
            // A new client and a new open visit for the next round, so its save and query start
            // clean.
            newOpenVisit();
        }
    }

    @Test
    public void pickedPhotosUploadWhileTheSaveWaitsAndBecomeFotografias() throws Exception {
        signInWithOpenVisit();
        File previous = new File(RuntimeEnvironment.getApplication().getCacheDir(), "previa.png");
        Files.write(previous.toPath(), png(40, 30));
        ParseObject previa = new ParseObject("FotografiasPrevias");
        previa.put("foto", Uri.fromFile(previous).toString());
        previa.pin();
        open();
        waitFor(() -> form.getString(R.string.titulo_fotos_pre).equals(dialogTitle()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // Without camera and storage permissions, the button first shows an explanation dialog.
        form.findViewById(R.id.btnAddPics).performClick();
        AlertDialog explanation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(form.getString(R.string.permisiTitle), shadowOf(explanation).getTitle().toString());
        // Even the negative button goes on to request the permissions, with request code 999.
        explanation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertEquals(999, shadowOf(form).getLastRequestedPermission().requestCode);

        // Permissions are granted, then FakeMediaStore is registered under the media authority
        // with three cached images for the picker to list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        for (int i = 0; i < 3; i++) {
            File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img" + i + ".png");
            Files.write(image.toPath(), png(40, 30));
            media.images.add(image);
        }
        // The result is delivered by hand; with both grants the form starts the picker for a
        // result.
        form.onRequestPermissionsResult(999, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0, 0});
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick).setup().get();
        // In the picker, the content's first child holds the rows: children 1 to 3 are checked,
        // and child 0 is clicked to finish the selection.
        android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) picker.getWindow()
                .getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        rows = (android.view.ViewGroup) rows.getChildAt(0);
        ((CheckBox) rows.getChildAt(1)).setChecked(true);
        ((CheckBox) rows.getChildAt(2)).setChecked(true);
        ((CheckBox) rows.getChildAt(3)).setChecked(true);
        rows.getChildAt(0).performClick();
        // The picker's result code and intent are handed back to the form as a returned result.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The previous photo stays beside the three picked ones.
        assertEquals(4, form.photoAdapter.getItemCount());
        // While uploads run, the save button reads procesando.
        assertEquals(form.getString(R.string.procesando), form.saveVisitButton.getText().toString());
        form.photoList.measure(0, 0);
        form.photoList.layout(0, 0, 1000, 2000);
        // The last photo's upload at 100 does not free the save while the others are pending.
        form.photoAdapter.updateProgress((app.events.PhotoAdapter.PhotoViewHolder)
                form.photoList.findViewHolderForAdapterPosition(3), 3, 100);
        assertFalse(form.saveVisitButton.isClickable());
        // Only when all four files are uploaded does the button return to enviar and become
        // clickable.
        waitFor(() -> form.photoAdapter.uploadedFiles.size() == 4 && form.saveVisitButton.isClickable());
        assertEquals(form.getString(R.string.enviar), form.saveVisitButton.getText().toString());
        RecyclerView.ViewHolder first = form.photoList.findViewHolderForAdapterPosition(0);
        // An uploaded row keeps its circular progress view visible.
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.circle_progress).getVisibility());

        // Rows bound again upload nothing more; a deleted photo's file alone leaves the list.
        form.photoAdapter.notifyDataSetChanged();
        form.photoList.measure(0, 0);
        form.photoList.layout(0, 0, 1000, 2000);
        // A real second passes so that any repeated upload would have time to show up in the
        // count.
        Thread.sleep(1000);
        idleFor(0);
        assertEquals(4, form.photoAdapter.uploadedFiles.size());
        assertTrue(form.saveVisitButton.isClickable());
        first = form.photoList.findViewHolderForAdapterPosition(0);
        // Deleting a row whose file is uploaded drops that one file, and saving stays possible.
        first.itemView.findViewById(R.id.btnDelete).performClick();
        assertEquals(3, form.photoAdapter.uploadedFiles.size());
        assertTrue(form.saveVisitButton.isClickable());

        form.chipInput.setText(Arrays.asList("Otro"));
        form.saveVisitButton.performClick();
        waitFor(form::isFinishing);
        // Fotografias rows point to their Gestion through visita; $inQuery selects those whose
        // Gestion has this client, and three are expected after the deletion.
        String where = "{\"visita\":{\"$inQuery\":{\"where\":{\"ClientePointer\":"
                + pointer("Clientes", cliente.getObjectId()) + "},\"className\":\"Gestion\"}}}";
        waitFor(() -> {
            try {
                JSONArray fotografias = call("GET", "classes/Fotografias?where=" + java.net.URLEncoder.encode(where, "UTF-8"), null)
                        .optJSONArray("results");
                return fotografias != null && fotografias.length() == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // A second visit: the permissions are already granted, so the add button opens the picker
        // at once.
        newOpenVisit();
        open();
        form.findViewById(R.id.btnAddPics).performClick();
        Intent again = shadowOf(form).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(MatisseActivity.class, again).setup().get();
        rows = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) picker.getWindow()
                .getDecorView().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((CheckBox) rows.getChildAt(1)).setChecked(true);
        rows.getChildAt(0).performClick();
        shadowOf(form).receiveResult(again, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        form.photoList.measure(0, 0);
        form.photoList.layout(0, 0, 1000, 2000);
        waitFor(() -> form.photoAdapter.uploadedFiles.size() == 1);
        // Deleting the only uploaded photo empties both the list and uploadedFiles.
        form.photoList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        assertEquals(0, form.photoAdapter.getItemCount());
        assertTrue(form.photoAdapter.uploadedFiles.isEmpty());
    }

    @Test
    public void signingUploadsTheSignatureAndClearEmptiesThePad() throws Exception {
        signInWithOpenVisit();
        open();
        // Choosing Entrega is what shows the signature pad.
        choose("Entrega");
        sign();
        // Ready to save again once the signature file is uploaded.
        waitFor(form.saveVisitButton::isClickable);
        // The signature is a Parse file whose URL is set once its upload is done.
        assertTrue(form.signatureFile.getUrl() != null);
        // Clearing empties the pad and drops the uploaded file reference.
        form.findViewById(R.id.imClear).performClick();
        assertTrue(form.signaturePad.isEmpty());
        assertNull(form.signatureFile);
    }

    @Test
    public void thePinnedNoteIsOfferedForTheDetail() throws Exception {
        signInWithOpenVisit();
        open();
        // With no pinned Notas row, the notes button shows sin_notas_titulo.
        form.findViewById(R.id.imNotas).performClick();
        waitFor(() -> form.getString(R.string.sin_notas_titulo).equals(dialogTitle()));

        ParseObject nota = new ParseObject("Notas");
        nota.put("nota", "");
        nota.pin();
        // Resetting the recorded dialogs keeps the earlier one from meeting the next wait; a note
        // with empty text still counts as none.
        ShadowAlertDialog.reset();
        form.findViewById(R.id.imNotas).performClick();
        waitFor(() -> form.getString(R.string.sin_notas_titulo).equals(dialogTitle()));

        // Once the note has text, the dialog offers it.
        nota.put("nota", "traer catálogo");
        nota.pin();
        form.findViewById(R.id.imNotas).performClick();
        waitFor(() -> form.getString(R.string.titulo_nota).equals(dialogTitle()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting copies the note's text into the detail input.
        idleFor(0);
        assertEquals("traer catálogo", form.detailInput.getText().toString());
    }

    /** A tap on a day of the calendar: its listener hears of the date, as the platform tells it. */
    private static void pickDate(CalendarView calendar, int year, int month, int day) throws Exception {
        // CalendarView keeps its date listener in a delegate object, which is read through
        // reflection.
        java.lang.reflect.Field delegateField = CalendarView.class.getDeclaredField("mDelegate");
        delegateField.setAccessible(true);
        Object delegate = delegateField.get(calendar);
        // The listener field may be declared on any superclass of the delegate, so the search
        // climbs the hierarchy until it is found.
        for (Class<?> type = delegate.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field listener = type.getDeclaredField("mOnDateChangeListener");
                // The listener is called with the values a user's tap would report, with month
                // counted from zero.
                listener.setAccessible(true);
                ((CalendarView.OnDateChangeListener) listener.get(delegate)).onSelectedDayChange(calendar, year, month, day);
                return;
            } catch (NoSuchFieldException e) {
                // the field is declared further up
            }
        }
        // Reached only when no class in the hierarchy declares the field.
        throw new AssertionError("no date listener");
    }

    @Test
    public void theNextVisitIsPlannedOncePerDate() throws Exception {
        signInWithOpenVisit();
        open();
        // Saving a plan before any date is picked asks for one with the elegir_fecha dialog.
        form.savePlanButton.performClick();
        assertEquals(form.getString(R.string.elegir_fecha), dialogTitle());

        CalendarView calendar = form.findViewById(R.id.CalenarioProgramar);
        // The month argument is zero-based, so index 4 is stored as 05 in the dd-MM-yyyy
        // checkIn_Fecha.
        pickDate(calendar, 2030, 4, 7);
        form.savePlanButton.performClick();
        waitFor(() -> form.getString(R.string.guardado_exito).equals(dialogTitle()));
        // After a successful save the plan button is disabled.
        assertFalse(form.savePlanButton.isEnabled());
        // The plan becomes a Rutero row for this client, owned by the signed-in user.
        JSONObject rutero = call("GET", "classes/Rutero?where=" + java.net.URLEncoder.encode(
                "{\"ClientePointer\":" + pointer("Clientes", cliente.getObjectId()) + "}", "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
        assertEquals("07-05-2030", rutero.getString("checkIn_Fecha"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), rutero.getJSONObject("UsuarioPointer").getString("objectId"));

        // A fresh form for the same client with the same date finds the existing Rutero and
        // answers ya_existe_rutero.
        open();
        calendar = form.findViewById(R.id.CalenarioProgramar);
        pickDate(calendar, 2030, 4, 7);
        form.savePlanButton.performClick();
        waitFor(() -> form.getString(R.string.ya_existe_rutero).equals(dialogTitle()));

        // A plan that fails to save shows the button again, with a message.
        endSession();
        // A different date, so the failure comes from the ended session rather than from the
        // duplicate check.
        pickDate(calendar, 2030, 4, 8);
        form.savePlanButton.performClick();
        waitFor(() -> form.getString(R.string.oops).equals(dialogTitle()));
        assertEquals(View.GONE, form.progressBar.getVisibility());
        assertEquals(View.VISIBLE, form.savePlanButton.getVisibility());
    }
}
