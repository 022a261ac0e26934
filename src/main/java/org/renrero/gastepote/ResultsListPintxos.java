/*
 * Shows the pintxos of one provincia, optionally narrowed to one municipio, both taken from the
 * launching intent's extras. onCreate calls ObtenerDatosPintxos, which either reuses the list
 * cached in GlobalVars or starts a download through DataAccess. onResponseDownloadedFile parses
 * the returned XML into that same global list and clears m_waitingForData. A timer running
 * timerMethod waits for that flag, then DisplayData binds the list to IconListViewAdapter and
 * requests a photo for every entry without one. Photo callbacks are moved to the UI thread and
 * matched to list entries by a combined id, and an empty result shows a dialog that closes the
 * activity.
 */
package org.renrero.gastepote;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ResultsListPintxos extends ListActivity implements
        DownloaderFilesListener, DownloaderImagesListener {

    private ArrayList<Element_PINTXO> m_pintxosList = null;
    /**
     * Static so SetPhotoToListAdapter can reach it from a static context; it is assigned in
     * DisplayData before any photo download is requested.
     */
    private static IconListViewAdapter m_adapter;

    static ActionBar actionBar;
    /**
     * True while a pintxo data download is outstanding; set from the result of ObtenerPintxos,
     * cleared by onResponseDownloadedFile on success or failure, and polled by timerMethod.
     */
    private boolean m_waitingForData = false;
    private boolean m_waitingForPhoto = false;

    /**
     * Shared by all instances; created lazily here or in ObtenerDatosPintxos, then closed and
     * reset to null in onDestroy so the next instance builds a new one.
     */
    public static DataAccess dataPPote = null;
    Bundle m_extrasBundle = null;

    private String m_strCurrentProvincia = null;
    /**
     * 0 means no municipio filter, so every municipio in the response is kept; Bundle.getInt also
     * yields 0 when the extra is absent.
     */
    private int m_nCurrentMunicipio = 0;

    private Handler hdlTimer = new Handler();
    private Handler hdlTimerEvents = new Handler();
    private CustomTimer localTimer = null;
    private CustomTimer timerWaitForEvents = null;

    private Handler hdlTimerFromNotification = new Handler();
    private CustomTimer fromNotificationTimer = null;
    private LayoutInflater inflater;

    private ProgressDialog progressDialog = null;

    private Context m_context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resultsquerypintxos);

        m_context = this;

        if (localTimer != null)
            localTimer.stop();

        if (timerWaitForEvents != null)
            timerWaitForEvents.stop();

        if (dataPPote == null)
            dataPPote = new DataAccess();

        String titleActionBar = "";

        // EXTRACT DATA TO RECEIVE FROM PARENT INTENT
        m_extrasBundle = this.getIntent().getExtras();

        if (m_extrasBundle != null) {
            titleActionBar = m_extrasBundle.getString("TITLE_ACTIONBAR");
            m_strCurrentProvincia = m_extrasBundle.getString("PINTXOS_PROVINCIA");
            // Without a provincia there is nothing to query, so the activity closes at once.
            if (m_strCurrentProvincia == null || m_strCurrentProvincia.length() == 0) {
                finish();
                return;
            }

            m_nCurrentMunicipio = m_extrasBundle.getInt("PINTXOS_MUNICIPIO");

        }

        if (dataPPote != null) {
            dataPPote.SetProvinciaForWork(m_strCurrentProvincia);
            // True means the data is either already cached or now being downloaded; in both cases
            // the progress dialog and timer start, and timerMethod decides when to display.
            if (ObtenerDatosPintxos(m_strCurrentProvincia)) {
                progressDialog = ProgressDialog.show(this, "",
                        "Obteniendo datos...");
                // Created once; it runs timerMethod, which stops it as soon as m_waitingForData is
                // false.
                if (localTimer == null)
                    localTimer = new CustomTimer(hdlTimer, timerMethod, 200);
                localTimer.start();
            }
        }

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // The home action goes back to ReviewCriteria through createIntent.
        actionBar.setHomeAction(new ActionBar.IntentAction(this,
                createIntent(this), R.drawable.home));
        if (titleActionBar != null)
            actionBar.setTitle(titleActionBar);
    }

    /**
     * Acts only when no download is pending. Stores the provincia and municipio in GlobalVars as
     * the cache key that ObtenerDatosPintxos checks, binds the adapter, then requests photos only
     * for entries without a bitmap, so entries reused from the cache keep the photos they already
     * have.
     */
    private void DisplayData(Bundle _bundle) {

        if (WaitingForDataResults() == false) {

            if (GlobalVars.g_lstPintxosPPote != null
                    && GlobalVars.g_lstPintxosPPote.size() > 0) {

                GlobalVars.g_provinciaPintxos = m_strCurrentProvincia;
                GlobalVars.g_municipioPintxos = m_nCurrentMunicipio;

                try {
                    // The adapter shares the global list object, so bitmaps set by photo callbacks
                    // appear in the same entries the list shows.
                    m_adapter = new IconListViewAdapter(m_context,
                            R.layout.resultslist_pintxos, (ArrayList<Element_PINTXO>) GlobalVars.g_lstPintxosPPote);

                    setListAdapter(m_adapter);
                } catch (Exception e) {
                    String strErr = e.getMessage();
                }

                int sizeList = GlobalVars.g_lstPintxosPPote.size();

                if (sizeList > 0) {
                    for (int i = 0; i < sizeList; i++) {
                        try {
                            if (GlobalVars.g_lstPintxosPPote.get(i).getBitmap() == null)
                                DownloadFotoPintxo(GlobalVars.g_lstPintxosPPote.get(i).getIdTaberna(), GlobalVars.g_lstPintxosPPote.get(i).getImg());
                        } catch (Exception e) {
                            String strErr = e.getMessage();
                        }
                    }
                    // Refreshes the rows after every photo request is issued; photos arriving
                    // later refresh through onFotoPintxoDownloaded.
                    m_adapter.notifyDataSetChanged();
                }
            } else {
                // No pintxos for this selection: EXIT_ACTIVITY true makes the dialog close the
                // activity when confirmed.
                Message msg = new Message();
                Bundle dataToSend = new Bundle();
                dataToSend.putString("DLG_TITLE", "No hay datos");
                dataToSend.putString("DLG_MESSAGE", "Ningún Pintxo a mostrar para la selección actual");
                dataToSend.putBoolean("EXIT_ACTIVITY", true);
                msg.setData(dataToSend);
                // handleMessage is called directly, not posted; ProcessMessage still shows the
                // dialog through runOnUiThread.
                dlgHandler.handleMessage(msg);
            }
        }
    }

    /**
     * Returns true when the cached global list matches the current provincia and municipio and is
     * not empty, or when a new download was started; false only when new data is needed but a
     * download is already pending. For example, after showing provincia X with municipio 0,
     * reopening with X and 0 reuses the list, while X with municipio 5 starts a fresh download.
     */
    private Boolean ObtenerDatosPintxos(String _strProvincia) {

        Boolean bValRet = false;

        Boolean bNeedNewData = false;

        if (GlobalVars.g_lstPintxosPPote != null && m_strCurrentProvincia.equals(GlobalVars.g_provinciaPintxos) && m_nCurrentMunicipio == GlobalVars.g_municipioPintxos) {
            if (GlobalVars.g_lstPintxosPPote.size() > 0) {
                m_waitingForData = false;
                bValRet = true;
            } else
                bNeedNewData = true;
        } else
            bNeedNewData = true;

        if (bNeedNewData == true) {
            if (dataPPote == null)
                dataPPote = new DataAccess();

            // The old global list is replaced by an empty one before the request, because
            // onResponseDownloadedFile appends straight into GlobalVars.g_lstPintxosPPote.
            if (GlobalVars.g_lstPintxosPPote != null) {
                GlobalVars.g_lstPintxosPPote.clear();
                GlobalVars.g_lstPintxosPPote = null;
            }

            GlobalVars.g_lstPintxosPPote = new ArrayList<Element_PINTXO>();

            if (dataPPote != null && (m_waitingForData == false)) {
                dataPPote.InitializeDataAccess(_strProvincia);
                // The flag takes whatever ObtenerPintxos returns, so a request that does not start
                // leaves nothing to wait for and timerMethod goes straight to DisplayData.
                m_waitingForData = dataPPote.ObtenerPintxos(this, _strProvincia);
                bValRet = true;
            }
        }

        return bValRet;
    }

    /**
     * Parses the downloaded XML into GlobalVars.g_lstPintxosPPote. The expected shape is municipio
     * elements with a code attribute, each holding a pintxos element whose pintxo children carry
     * idTaberna, name, description, precio and img attributes. A failed download or a caught parse
     * error still clears m_waitingForData, so the timer then displays whatever the list holds.
     */
    @Override
    public void onResponseDownloadedFile(boolean okDownload, int id, String strContentFile) {

        if (okDownload == false)                        // Error en la descarga de datos
        {
            m_waitingForData = false;
        } else                                                            // OK de descarga de datos
        {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setIgnoringElementContentWhitespace(true);

                DocumentBuilder builder = factory.newDocumentBuilder();    // Create a DocumentBuilder from the default factory
                // The string is turned into ISO-8859-1 bytes because DocumentBuilder.parse here
                // reads from a stream.
                byte[] xmlDATA = strContentFile.getBytes("iso-8859-1");
                InputStream inputXml = new ByteArrayInputStream(xmlDATA);

                Document dom = builder.parse(inputXml);
                dom.normalize();

                /*
                 * Get the document's root element root contiene todo salvo el
                 * dtd
                 */
                NodeList listMunicipios = dom.getDocumentElement().getElementsByTagName("municipio");

                int numMunicipios = listMunicipios.getLength();

                if (numMunicipios > 0) {

                    int currentMunicipio = 0;
                    for (currentMunicipio = 0; currentMunicipio < numMunicipios; currentMunicipio++) {
                        if (listMunicipios.item(currentMunicipio).hasAttributes()) {
                            NamedNodeMap mapAttributes = listMunicipios.item(currentMunicipio).getAttributes();
                            Node nodeToRead = mapAttributes.getNamedItem("code");
                            String valueTmp = nodeToRead.getNodeValue();
                            int idMunicipio = Integer.valueOf(valueTmp);
                            // With municipio 0 every municipio is collected; otherwise only the
                            // matching one, e.g. 5 keeps the municipio with code 5 and skips the
                            // rest.
                            if (m_nCurrentMunicipio == 0 || m_nCurrentMunicipio == idMunicipio) {
                                NodeList listPintxosBase = listMunicipios.item(currentMunicipio).getChildNodes();

                                if (listPintxosBase.getLength() > 0) {

                                    String strNodeName;
                                    int idxCounter = 0;
                                    // Scans the municipio's children until the first pintxos
                                    // element; the loop condition ends right after that element is
                                    // processed, or at a child with a null name, so later pintxos
                                    // siblings are not read.
                                    do {
                                        strNodeName = listPintxosBase.item(idxCounter).getNodeName();
                                        if (strNodeName != null && strNodeName.equals("pintxos")) {
                                            NodeList listPintxos = listPintxosBase.item(idxCounter).getChildNodes();

                                            if (listPintxos.getLength() > 0) {
                                                for (int idxItem = 0; idxItem < listPintxos.getLength(); idxItem++) {

                                                    Node nodePintxo = (Node) listPintxos.item(idxItem);
                                                    // The name check skips whitespace text nodes and
                                                    // other elements; only pintxo elements with
                                                    // attributes become entries.
                                                    if (nodePintxo != null && nodePintxo.getNodeName().equals("pintxo")) {
                                                        if (nodePintxo.hasAttributes()) {
                                                            Element_PINTXO elemPintxo = new Element_PINTXO();
                                                            if (elemPintxo != null) {

                                                                NamedNodeMap mapAttributesPintxo = nodePintxo.getAttributes();
                                                                Node nodePintxoToRead = mapAttributesPintxo.getNamedItem("idTaberna");
                                                                // Numeric attributes go through Integer.valueOf, so
                                                                // non-numeric text raises NumberFormatException,
                                                                // which is not among the caught exceptions and
                                                                // leaves this method.
                                                                elemPintxo.setIdTaberna(Integer.valueOf(nodePintxoToRead.getNodeValue()));

                                                                elemPintxo.setNamePintxo(mapAttributesPintxo.getNamedItem("name").getNodeValue());

                                                                elemPintxo.setDescriptionPintxo(mapAttributesPintxo.getNamedItem("description").getNodeValue());

                                                                elemPintxo.setPrecio(Integer.valueOf(mapAttributesPintxo.getNamedItem("precio").getNodeValue()));

                                                                elemPintxo.setImg(Integer.valueOf(mapAttributesPintxo.getNamedItem("img").getNodeValue()));

                                                                GlobalVars.g_lstPintxosPPote.add(elemPintxo);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        idxCounter++;
                                    } while (strNodeName != null && strNodeName.equals("pintxos") == false
                                            && idxCounter < listPintxosBase.getLength());
                                }
                            }
                        }
                    }

                }
            } catch (ParserConfigurationException e) {
                String msg = e.getMessage();
            } catch (SAXException e) {
                String msg = e.getMessage();
            } catch (IOException e) {
                String msg = e.getMessage();
            }
            m_waitingForData = false;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Stops the timer and dismisses the progress dialog so neither outlives the activity, then
     * shuts down DataAccess and clears the shared static reference.
     */
    @Override
    public void onDestroy() {

        if (localTimer != null)
            localTimer.stop();
        if (progressDialog != null)
            progressDialog.dismiss();
        dataPPote.FinalFotoTabernaAsync();
        dataPPote.CloseData();
        dataPPote = null;

        super.onDestroy();

    }


    /* Clases Internas */

    public class IconListViewAdapter extends ArrayAdapter<Element_PINTXO> {

        private ArrayList<Element_PINTXO> items;

        /**
         * Keeps its own reference to the list so onFotoPintxoDownloaded and GetItemFromPosition
         * can search and index it.
         */
        public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<Element_PINTXO> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        /**
         * Reuses convertView when given. A new row picks its layout from ReviewCriteria screen
         * data: high density or a height above 880 gives the high layout, medium density the
         * medium one, anything else the default; a low-density screen of height 900 still gets the
         * high layout.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewList = convertView;
            if (viewList == null) {
                LayoutInflater viewInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.HIGH || ReviewCriteria.SizeHeightScreen > 880)
                    viewList = viewInflate.inflate(R.layout.resultslist_pintxos_high, null);
                else if (ReviewCriteria.DensityScreen == Constants.SCREENDENSITY.MEDIUM)
                    viewList = viewInflate.inflate(R.layout.resultslist_pintxos_medium, null);
                else
                    viewList = viewInflate.inflate(R.layout.resultslist_pintxos, null);
            }

            Element_PINTXO pintxo = items.get(position);

            if (pintxo != null) {

                // If no taberna matches the id, the taberna text is left as it is.
                Taberna tabernaPintxo = ReviewCriteria.GetTabernaFromId(pintxo.getIdTaberna());

                TextView textPintxoName = (TextView) viewList.findViewById(R.id.pintxo_name);
                TextView textPintxoTaberna = (TextView) viewList.findViewById(R.id.pintxo_taberna);
                TextView textPintxoDescr = (TextView) viewList.findViewById(R.id.pintxo_descr);

                ImageView image = (ImageView) viewList.findViewById(R.id.icon);
                // Rows whose photo has not arrived show the default drawable.
                if (pintxo != null && pintxo.getBitmap() != null)
                    image.setImageBitmap(pintxo.getBitmap());
                else
                    image.setImageResource(R.drawable.vistadefault);

                if (textPintxoName != null && pintxo != null) {
                    textPintxoName.setText(pintxo.getNamePintxo());
                }

                if (textPintxoTaberna != null && tabernaPintxo != null) {
                    textPintxoTaberna.setText(tabernaPintxo.getName());
                }

                if (textPintxoDescr != null && pintxo != null) {
                    textPintxoDescr.setText(pintxo.getDescriptionPintxo());
                }

            }
            return viewList;
        }

        /**
         * Finds the first entry whose idTaberna*100 + img equals id, e.g. idTaberna 12 and img 3
         * give 1203, stores the bitmap there and refreshes the list even if nothing matched. The
         * scheme relies on img staying below 100: taberna 12 with img 105 gives 1305, the same as
         * taberna 13 with img 5.
         */
        public void onFotoPintxoDownloaded(int id, Bitmap bmpTaberna) {
            Element_PINTXO pintxo;
            int sizeList = items.size();
            for (int i = 0; i < sizeList; i++) {
                pintxo = items.get(i);

                if ((pintxo.getIdTaberna() * 100) + pintxo.getImg() == id) {
                    pintxo.setBitmap(bmpTaberna);
                    break;
                }
            }
            this.notifyDataSetChanged();
        }

        public Element_PINTXO GetItemFromPosition(int _position) {
            return items.get(_position);
        }
    }

    /**
     * Carries a downloaded photo onto the UI thread, where run hands it to SetPhotoToListAdapter.
     */
    private static class RunnableSetPhotoAdapter implements Runnable {

        private final int id;
        private final Bitmap bmpBitmap;
        ResultsListPintxos resultList;

        RunnableSetPhotoAdapter(int id, Bitmap bmpBitmap, ResultsListPintxos resultList) {
            this.id = id;
            this.bmpBitmap = bmpBitmap;
            this.resultList = resultList;
        }

        @Override
        public void run() {
            ResultsListPintxos.SetPhotoToListAdapter(this.id, this.bmpBitmap);
        }
    }

    /**
     * Does nothing while a download is pending; once it is done, it stops the timer, dismisses the
     * progress dialog and displays the data a single time.
     */
    private Runnable timerMethod = new Runnable() {
        @Override
        public void run() {

            if (WaitingForDataResults() == false) {
                localTimer.stop();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                DisplayData(m_extrasBundle);
            }

        }
    };

    /**
     * Recepción de la imagen descargada
     *
     * @param okDownload : Resultado de la descarga
     * @param id : Identificador de la imagen
     * @param bmpBitmap : Imagen descargada
     */
    @Override
    public void onResponseDownloadedBitmap(boolean okDownload, int id, Bitmap bmpBitmap) {
        // Failed downloads are dropped, leaving the default image; successful ones go through
        // runOnUiThread so the adapter and its views are updated on the UI thread.
        if (okDownload == true) {
            RunnableSetPhotoAdapter runnableSetPhoto = new RunnableSetPhotoAdapter(id, bmpBitmap, this);
            this.runOnUiThread(runnableSetPhoto);
        }
    }

    /**
     * Descarga de la imagen
     *
     * @param idTaberna : Imagen de la taberna a descargar
     * @param idImg
     */
    private void DownloadFotoPintxo(int idTaberna, int idImg) {
        // Skipped once onDestroy has cleared dataPPote; the current provincia is passed along with
        // the taberna and image numbers.
        if (dataPPote != null)
            dataPPote.ObtenerFotoPintxoAsync(this, idTaberna, idImg, m_strCurrentProvincia);
    }

    /**
     * Ignores null bitmaps and ids of 0 or below; relies on the static m_adapter set by
     * DisplayData.
     */
    public static void SetPhotoToListAdapter(int id, Bitmap bmpBitmap) {
        if (bmpBitmap != null && id > 0) {
            m_adapter.onFotoPintxoDownloaded(id, bmpBitmap);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing ReviewCriteria to the front and closes the
     * activities above it, this one included.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, ReviewCriteria.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu settings) {
        super.onCreateOptionsMenu(settings);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings, settings);
        return true;
    }


    /**
     * Disables the entries at positions 1, 2 and 3 by position, not id, so the settings menu must
     * have at least four items.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem itemSearch = menu.getItem(1);
        itemSearch.setEnabled(false);

        MenuItem itemBack = menu.getItem(2);
        itemBack.setEnabled(false);

        MenuItem itemOnMap = menu.getItem(3);
        itemOnMap.setEnabled(false);

        return true;
    }


    /**
     * Help opens wndHelp with HELP_INTENT set to LISTRESULTS_VIEW; any other item is ignored but
     * still reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.settingsHelp:

                Intent intent = new Intent(this, wndHelp.class);
                Bundle bundle = new Bundle();
                bundle.putString("HELP_INTENT", "LISTRESULTS_VIEW");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.settingsAbout:
                startActivity(new Intent(this, wndAbout.class));
                break;

        }
        return true;
    }

    private boolean WaitingForDataResults() {
        return m_waitingForData;
    }

    /**
     * Handler para mostrar mensajes de diálogo
     */
    private Handler dlgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                ProcessMessage(msg);
            }
        }

        private void ProcessMessage(Message msg) {
            Bundle bundleIn = msg.getData();
            final String strTitle = bundleIn.getString("DLG_TITLE");
            final String strErrorDescr = bundleIn.getString("DLG_MESSAGE");
            final Boolean bExitActivity = bundleIn.getBoolean("EXIT_ACTIVITY", false);
            ResultsListPintxos.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDlgError(strTitle, strErrorDescr, bExitActivity);
                }
            });
        }
    };

    /**
     * showDlgError
     * <p/>
     * Muestra un mensaje de error
     */
    public void showDlgError(String strTitle, String strErrorDescr, Boolean _bExitActivity) {
        final Boolean bExitActivity = _bExitActivity;
        AlertDialog.Builder dlgError = new AlertDialog.Builder(this);
        dlgError.setTitle(strTitle);
        dlgError.setMessage(strErrorDescr).setCancelable(false).setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (bExitActivity) finish();
            }
        });
        AlertDialog errorExecuting = dlgError.create();
        errorExecuting.show();
    }

}
