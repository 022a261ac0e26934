package org.renrero.gastepote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Window;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Screen listing local offers for the province chosen in ReviewCriteria. The XML arrives through
 * onResponseDownloadedFile, a timer polls m_waitingForData, and the parsed result is kept in
 * GlobalVars.g_lstOfertasLocales.
 */
public class OfertasActivity extends FragmentActivity
   implements  DownloaderFilesListener{

	// Control para coger actionbar
	static ActionBar	actionBar=null;
	
	// Objeto que permite el acceso a los datos del servidor
	public static DataAccess dataPPote = null;

	// Provincia cogida de la lista anterior
	private String m_strCurrentProvincia="00";

	// Controles del dialogo que me muestra el progreso de la operacion
	private ProgressDialog progressDialog = null;
	private Handler hdlTimer = new Handler();
	private CustomTimer localTimer = null;
	/**
	 * Set true only when the async request starts. The download callback clears it after a failed
	 * download and after parsing, and the timer reads it to decide when to stop.
	 */
	private Boolean m_waitingForData = false;
	// Nos lo apuntamos por si necesitamos un contexto de la activity
	private Context	m_context=null;
	// Runnable que se ejecuta desde el timer cuando ha
	// terminado o ha pasado mucho tiempo
	// Crea el adaptador y le asocia el view
	Runnable PrepareAdapterPage = new Runnable() {
		public void run() {
			// Preparamos el adaptador
			ViewPager pager = (ViewPager) findViewById(R.id.pager_ofertas);
			FragmentManager fm = getSupportFragmentManager();
			OfertaFragmentPageAdapter pagerAdapter = new OfertaFragmentPageAdapter(m_context, fm, m_strCurrentProvincia);
			pager.setAdapter(pagerAdapter);
		}
	};
	/**
	 * Static, so every instance shares it. onCreate resets it to 0 and each timer tick adds one.
	 */
	static int check_times=0;
	private Runnable timerMethod = new Runnable() {
		// Numero maximo de comprobaciones del timer antes de dar
		// por agotada la espera de los datos
		final int max_wait = 45;
		@Override
		public void run() {
			check_times++;
			if (false == m_waitingForData || check_times >=max_wait) {
				// Han llegado los datos o se ha agotado la espera, paramos el timer
				localTimer.stop();
				// Elimino el msgBox si lo tiene
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog=null;
				}

				// Si no tiene error informo del estado de las fichas
				if (false == m_waitingForData) {
					// Verifico si esta lleno de elementos la lista
					if (null != GlobalVars.g_lstOfertasLocales) {
						// A non-null list means some parse succeeded.
						runOnUiThread(PrepareAdapterPage);
					} else {
						// Reached when the wait ended without a list. A failed download or read
						// also lands here, since it empties the list.
						Message msg = new Message();
						Bundle dataToSend = new Bundle();
						dataToSend.putString("DLG_TITLE","Ofertas...");
						dataToSend.putString("DLG_MESSAGE","No existe ninguna oferta v\u00e1lida en este momento");
						msg.setData(dataToSend);
						dlgHandler.handleMessage(msg);

					}
				} else {
					// Se envia un mensaje al handler para que lance el dlgBox en el thread principal
					Message msg=new Message();
					// Only a timeout leaves m_waitingForData true, so this text means no callback
					// arrived within the limit.
					Bundle dataToSend=new Bundle();
					dataToSend.putString("DLG_TITLE", "Ofertas...");
					dataToSend.putString("DLG_MESSAGE", "Error accediendo a las ofertas");
					msg.setData(dataToSend);
					dlgHandler.handleMessage(msg);
				}
			}
		}
	};
	/**
	 * Always called directly through handleMessage, never through sendMessage, so it runs on the
	 * caller's thread. A null message is ignored.
	 */
	private Handler dlgHandler = new Handler() {
		// Tiene que controlar el posible valor nulo del mensaje
		@Override
		public void handleMessage(Message msg)
		{
			if (msg !=null)
			{
				ProcessMessage(msg);
			}
	     }

		 private void ProcessMessage(Message msg) {
			 // Obtenemos el titulo y el texto del mensaje a mostrar
	         Bundle bundleIn=msg.getData();
	         final String strTitle=bundleIn.getString("DLG_TITLE");
		     final String strErrorDescr=bundleIn.getString("DLG_MESSAGE");
		     // Se puede ejecutar en un thread diferente al que creó la actividad por lo que,
		     // para poder crear el dlg tiene que hacerse en el thread de la UI
		     runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Y llamo al dialogo de mensaje del error
					showDlgError(strTitle,strErrorDescr);
				}
		      });
		 }
	};
	// Enum con los posibles valores de datos para las ofertas
	public enum ValuesOferta{
		// Personales
		name,
		description_1,
		description_2,
		description_3,
		description_4,
		description_5,
		// Particulares
		precio_antes,
		precio_ahora,
		reserva_necesaria,
		reserva_telefono,
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Quito el estandar titulo del caption/status bar
    	try {
    		// Must come before setContentView, because the framework throws once content exists.
    		// The catch swallows that, so the screen still opens, with its title.
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	}
    	catch (Exception e) {
    		e.getMessage();
    	}
    	super.onCreate(savedInstanceState);
        // Cargamos el HPView principal
        setContentView(R.layout.ofertas_activity);
        // Reseteamos el contador del timer
        check_times=0;
        // Apuntamos el contexto
        m_context=this;
        // Obtenemos el actionBar si lo necesitamos
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // actionBar is static, so each new instance replaces the one returned by getActionBarHdl.
        actionBar.setHomeAction(new ActionBar.IntentAction(
        		this,createIntent(this), R.drawable.home));
        // Asociamos el titulo
        actionBar.setTitle("OFERTAS LOCALES");
        // Pedimos las ofertas de la provincia
        ObtenerOfertas();
    }
	@Override
	protected void onDestroy() {
		if (localTimer != null)
			localTimer.stop();
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
    /**
     * Reads the province from ReviewCriteria and starts the async download. A missing or zero
     * province shows a dialog whose OK closes this screen.
     */
    public void ObtenerOfertas(){
        // Obtenemos la provincia seleccionada en el ReviewCriteria
    	m_strCurrentProvincia=ReviewCriteria.getCurrentProvincia();
    	// The code must parse as an integer. Null, "0" or "00" all mean no province yet.
    	if (m_strCurrentProvincia == null ||
    		Integer.valueOf(m_strCurrentProvincia).intValue() == 0) {
			// No hay provincia todavia
			Message msg=new Message();
			Bundle dataToSend=new Bundle();
			dataToSend.putString("DLG_TITLE", "Ofertas...");
			dataToSend.putString("DLG_MESSAGE", 
				"No hay provincia seleccionada o los datos iniciales a\u00fan no han sido obtenidos");
			msg.setData(dataToSend);
			dlgHandler.handleMessage(msg);
    	}
        else {
	        if (null == dataPPote) {
	        	dataPPote = new DataAccess();
	        }
	        // El acceso y parsing del xml de la información es una operacion lenta por eso
	        // se hace de forma asincrona con un callBack de la llamada al servidor
	        // para hacer el trabajo cuando el xml haya llegado.
			if (null != dataPPote) {
				// True only when the request was started. On false, no progress dialog or timer is
				// created and the screen stays empty.
				m_waitingForData = dataPPote.ObtenerOfertasLocalesAsync(this,m_strCurrentProvincia);
				if (m_waitingForData) {
					progressDialog = ProgressDialog.show(this, "", "Obteniendo ofertas...");
					// Stop any earlier timer so that only one polls the shared counter.
					if (null != localTimer)  {
						localTimer.stop();
						localTimer=null;
					}
					// Creamos el timer y lo arrancamos, lanzara su rutina cada 0.2 segundos
					localTimer = new CustomTimer(hdlTimer, timerMethod, 200);
					localTimer.start();
				}
			}
        }
    }
    // Interface que es invocado desde el downloaderfiles cuando la descarga ha terminado ya sea ok o no-ok
    // El contentFile viene relleno solo si el ok es true
 	@Override
 	public void onResponseDownloadedFile(boolean okDownload,int id,
 			String strContentFile) {
 	   // Whatever the outcome, m_waitingForData ends false, so the timer stops at its next tick.
 	   // Only a successful parse replaces the global list; a failed download or read empties it.
 	   if (!okDownload)	 {
		   // Estaba esperando los datos... lo indicamos porque no llegaron...
		   GlobalVars.g_lstOfertasLocales=null;
		   m_waitingForData=false;
	   }
	   else {
    	   try {
    		   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		   // Without a validating DTD, whitespace between elements still appears as #text
    		   // nodes. That is why each loop below filters by node name.
    		   factory.setIgnoringElementContentWhitespace(true);
    		   // No resolvemos entidades externas del XML descargado
    		   try {
    			   // Turns off expansion of external entities. If the parser lacks these features,
    			   // it carries on with its defaults.
    			   factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			   factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		   }
    		   catch (ParserConfigurationException ex) {
    			   ex.getMessage();
    		   }
    		   // parseamos el XML
    		   DocumentBuilder builder = factory.newDocumentBuilder();
    		   // Cogemos lo que nos ha enviado nuestro sitio en formato iso-8859-1
    		   byte utf8Bytes[] = strContentFile.getBytes("iso-8859-1");
    		   ByteArrayInputStream inputXml = null;
    		   // Lo descodificamos a XML
    		   inputXml= new ByteArrayInputStream(utf8Bytes);
    		   // parseamos el XML
    		   Document dom = builder.parse(inputXml);
    		   // Primero obtenemos elemento principal.... que es el de tiposOferta
    		   // Podrian existir mas de un tipo pero procedemos con una lista genérica
    		   NodeList listTipoOfertas=dom.getDocumentElement().getElementsByTagName("tipos_ofertas").item(0).getChildNodes();
    		   int numTiposOfertas=listTipoOfertas.getLength();
    		   if (numTiposOfertas >0) {
    			   // The list is replaced only when tipos_ofertas has children. Otherwise the
    			   // previous global list stays.
    			   if (GlobalVars.g_lstOfertasLocales !=null) {
    				   // Limpiamos primero la lista si ya existe y la nullificamos para que se vacie (por si pinta algo)
    				   GlobalVars.g_lstOfertasLocales.clear();
    				   GlobalVars.g_lstOfertasLocales=null;
    			   }
    			   // Creamos la lista por si no se hubiera creado previamente
    			   GlobalVars.g_lstOfertasLocales=new ArrayList<Element_TIPO_OFERTA_LOCAL>();
    			   // Parsear para ver que offers tengo (offer_1, offer_2, ...
    			   for (int currentTipoOferta=0;currentTipoOferta<numTiposOfertas;currentTipoOferta++) {
    				   String nodeName=listTipoOfertas.item(currentTipoOferta).getNodeName();
    				   if (nodeName !=null && nodeName.equals("tipo_oferta")) {
    					   Node nodeTipoOferta=listTipoOfertas.item(currentTipoOferta);
    					   Element_TIPO_OFERTA_LOCAL ofertaLocal= new Element_TIPO_OFERTA_LOCAL();
    					   // The text of each tipo_oferta is the tag name of the element that
    					   // holds that type's offers.
    					   ofertaLocal.setTipoOferta(nodeTipoOferta.getTextContent());
    					   // Lo guardamos en la lista para luego parsear el titleOferta.
    					   // y comprobar que todos los tipos de ofertas tienen ofertas coherentes
    					   GlobalVars.g_lstOfertasLocales.add(ofertaLocal);
    				   }
    			   }
    			   // Ahora vamos obteniendo las listas de las ofertas por tipo
    			   // numTipoOferta es el "límite"
    			   numTiposOfertas=GlobalVars.g_lstOfertasLocales.size();
    			   for (int currentType=0; currentType< numTiposOfertas; currentType++) {
    				   // Cogemos el tipo de oferta en el momento de realizar el parsing
    				   String strNameOferta=GlobalVars.g_lstOfertasLocales.get(currentType).getTipoOferta();
    				   // Obtenemos el nodo que mantiene el tipo de oferta
    				   Node nodeTypeOferta=dom.getDocumentElement().getElementsByTagName(strNameOferta).item(0);
    				   if (nodeTypeOferta !=null) {
    					   // The title comes from the name attribute. Without attributes it stays
    					   // unset.
    					   if (nodeTypeOferta.hasAttributes()) {
    						   // Obtenemos los atributos del nodo
    						   NamedNodeMap mapAttributes=nodeTypeOferta.getAttributes();
    						   // Obtenemos el nodo de name y lo cogemos
    						   Node nodeToRead=mapAttributes.getNamedItem("name");
    						   // Cogemos el nombre de la oferta
    						   GlobalVars.g_lstOfertasLocales.get(currentType).setTitleOferta(nodeToRead.getNodeValue());
    					   }
    					   // Ahora recorremos las ofertas de este tipo
    					   // para obtener los valores dentro del xml
    					   listTipoOfertas=nodeTypeOferta.getChildNodes();
    					   int numOfertas=listTipoOfertas.getLength();
    		   			   if (Utils.isLogActivated())
    		   				   Utils.WriteLogCat("OfertaVisorFrag" ,"Numero de ofertas: " +String.valueOf(numOfertas));
    					   for (int currentOferta=0;currentOferta < numOfertas; currentOferta++) {
    						   Node nodeChild=listTipoOfertas.item(currentOferta);
    						   String nodeOfertaName=nodeChild.getNodeName();
    						   if (nodeOfertaName != null  &&
    							   nodeOfertaName.equals("oferta")) {
    							   // Leemos el idTaberna y el img
    							   // que vienen en la oferta <oferta idTaberna="x" img="y">
    							   if (!nodeChild.hasAttributes()) {
    								   continue;
    							   }
    							   // Obtenemos el objeto para esta oferta, ya que
    							   // el resto de valores los cogemos del interior del xml
    							   Element_OFERTA_LOCAL elemDatosOferta= new Element_OFERTA_LOCAL();
    							   // Cogemos ahora los atributos de la oferta
    							   NamedNodeMap mapAttributes=nodeChild.getAttributes();
    							   // An oferta without attributes was skipped above. idTaberna and
    							   // img are read as integers, e.g. idTaberna="12" gives 12.
    							   Node nodeToRead=mapAttributes.getNamedItem("idTaberna");
    							   elemDatosOferta.setTabernaId(Integer.valueOf(nodeToRead.getNodeValue()));
    							   nodeToRead=mapAttributes.getNamedItem("img");
    							   elemDatosOferta.setImg(Integer.valueOf(nodeToRead.getNodeValue()));
    							   // Leemos el contenido de los nodos hijos
    							   // comparando su nombre con el enum ValuesOferta
    							   NodeList listDataOferta=nodeChild.getChildNodes();
    							   int numDataInOferta=listDataOferta.getLength();
    							   for (int currentItemData=0;currentItemData < numDataInOferta; currentItemData++) {
    								   Node nodeData= listDataOferta.item(currentItemData);
    								   String nodeName= nodeData.getNodeName();
    								   try {
    	    							// Tag names are lower-cased and matched to ValuesOferta
    	    							// constants. #text nodes and unknown tags throw inside
    	    							// valueOf and are skipped by the catch below, so renaming
    	    							// a constant stops that tag from being read.
    	    							if (nodeName != null) {
	    								   // Del nombre del nodo obtenemos el valor de nuestro enum
	    								   ValuesOferta valueData=ValuesOferta.valueOf(nodeName.toLowerCase());
	    								   switch (valueData) {
		    								   case name:
		    									   elemDatosOferta.setNameOferta(nodeData.getTextContent());
		    									   break;
		    								   case description_1:
		    									   // description_N is stored at index N-1, so
		    									   // description_1 goes to 0 and description_5 to 4.
		    									   elemDatosOferta.setDescriptionOferta(nodeData.getTextContent(),0);
		    									   break;
		    								   case description_2:
		    									   elemDatosOferta.setDescriptionOferta(nodeData.getTextContent(),1);
		    									   break;
		    								   case description_3:
		    									   elemDatosOferta.setDescriptionOferta(nodeData.getTextContent(),2);
		    									   break;
		    								   case description_4:
		    									   elemDatosOferta.setDescriptionOferta(nodeData.getTextContent(),3);
		    									   break;
		    								   case description_5:
		    									   elemDatosOferta.setDescriptionOferta(nodeData.getTextContent(),4);
		    									   break;
		    								   case precio_antes:
		    									   elemDatosOferta.setPrecioAntesOferta(nodeData.getTextContent());
		    									   break;
		    								   case precio_ahora:
		    									   elemDatosOferta.setPrecioOferta(nodeData.getTextContent());
		    									   break;
		    								   case reserva_necesaria:
		    									   // Only "true", in any letter case, gives true.
		    									   // Anything else, including an empty tag, gives
		    									   // false.
		    									   elemDatosOferta.setReservaNecesaria(Boolean.valueOf(nodeData.getTextContent().trim()));
		    									   break;
		    								   case reserva_telefono:
		    									   elemDatosOferta.setTelefonoReserva(nodeData.getTextContent());
		    									   break;
		    							   }
    	    							}
    								   }
    								   catch (Exception ex) {
    									   // Los nodos desconocidos se ignoran
    								   }
    							   }
    							   // ... de esta forma guardamos siempre en nuestro array list
    							   // un conjunto de valores relacionados con un tipo de oferta
    							   GlobalVars.g_lstOfertasLocales.get(currentType).addOferta(elemDatosOferta);
    	   		    			   if (Utils.isLogActivated()) {
	    	   		    			   Utils.WriteLogCat("OfertaVisorFrag" ,"Nombre de la oferta: " + elemDatosOferta.getNameOferta());
	    	   		    			   Utils.WriteLogCat("OfertaVisorFrag" ,"Precio Oferta: " + elemDatosOferta.getPrecioOferta());
	    	   		    			   Utils.WriteLogCat("OfertaVisorFrag" ,"Bitmap id:" + String.valueOf(elemDatosOferta.getImg()));
    	   		    			   }
    						   }
    					   }	
    					   // Si tiene menos de 3 ofertas añadimos ofertas "vacias" por tipo
                           if (GlobalVars.g_lstOfertasLocales.get(currentType).getListOfertas().size() <3) {
                               // Each type is padded to at least 3 offers, e.g. 1 parsed offer
                               // gets 2 placeholders, and 3 or more get none.
                               AddEmptyOferta((3-GlobalVars.g_lstOfertasLocales.get(currentType).getListOfertas().size()),
                            		   currentType);
                           }
    				   }
    				   else {
                            // El tipo de oferta no viene en el xml
                            if (GlobalVars.g_lstOfertasLocales.get(currentType).getListOfertas().size() <3) {
                                // Si tiene menos de 3 ofertas añadimos ofertas "vacias".
                                AddEmptyOferta((3-GlobalVars.g_lstOfertasLocales.get(currentType).getListOfertas().size()),
                                		currentType);
                            }
    				   }
    			   }
    		   }
    	   }
    	   catch (ParserConfigurationException ex){
    		   ex.getMessage();
    	   }
    	   catch (SAXException | IOException | RuntimeException ex) {
    		   // An XML that does not read, or lacks the expected elements: no offers from it.
    		   GlobalVars.g_lstOfertasLocales=null;
    	   }
		   // Also reached after caught parse errors, so the timer ends the wait with whatever list
		   // exists.
		   m_waitingForData=false;
    }   }
    /**
     * Appends numberToAdd references to one shared placeholder, so a change to one padded entry
     * shows in all of them. Zero or negative adds nothing.
     */
    private void AddEmptyOferta(int numberToAdd,int typeOferta) {
        if (numberToAdd > 0) {
            //$TODO Atento que en el caso de particular necesito 6 campos, para los cuales d's en amarillo y grande
            // Como voy a indicar si es personal o particular?
            Element_OFERTA_LOCAL elemEmptyOferta=new Element_OFERTA_LOCAL();
            // Personales
            elemEmptyOferta.setDescriptionOferta("",0);
            elemEmptyOferta.setDescriptionOferta("",1);
            elemEmptyOferta.setDescriptionOferta("",2);
            elemEmptyOferta.setDescriptionOferta("",3);
            elemEmptyOferta.setDescriptionOferta("",4);
            // Imagen vacia
            elemEmptyOferta.setImg(0);
            elemEmptyOferta.setNameOferta("");
            elemEmptyOferta.setTabernaId(0); // fuera de listas validas
            // Particulares 
            elemEmptyOferta.setPrecioAntesOferta("0");
            elemEmptyOferta.setPrecioOferta("0");
            for (int i=0 ; i < numberToAdd; i++) {
            	GlobalVars.g_lstOfertasLocales.get(typeOferta).addOferta(elemEmptyOferta);
            }
        }
    }
    /**
     * CLEAR_TOP returns to an existing ReviewCriteria and closes the activities above it, instead
     * of stacking a new one.
     */
    public static Intent createIntent(Context context){
        Intent i=new Intent(context, ReviewCriteria.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
	// Muestra el dialogo...
	public void showDlgError(final String strTitle,final String strErrorDescr) {
		// The dialog cannot be cancelled and OK finishes the activity. Every message shown here,
		// including the no-province and no-offers cases, therefore ends the screen.
		AlertDialog.Builder dlgError = new AlertDialog.Builder(OfertasActivity.this);
		dlgError.setTitle(strTitle);
		dlgError.setMessage(strErrorDescr)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					finish();
				}
			});
		AlertDialog dlgAlert = dlgError.create();
		dlgAlert.show();
	}
	// Solicita la referencia al control actonBar insertado en el layout
	public static ActionBar getActionBarHdl() {
		return actionBar;
	}
}
