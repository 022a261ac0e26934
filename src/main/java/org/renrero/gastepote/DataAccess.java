/*
 * Builds request addresses for the tabernas service, sends them through AsyncHttpClient and
 * AsyncDownloadHttpClient, and routes each answer back to the listener registered for its kind. A
 * caller first sets the province with InitializeDataAccess or SetProvinciaForWork, then calls an
 * Obtener method. That method stores its listener in a field and fires the request, and the answer
 * comes back through onResponseReceived or another callback here, which parses it and forwards it.
 * Image requests instead go into the shared GlobalVars.imagesPending queue, where a static
 * threadPoolFotosTabernas serves them; runObtenerFotosTaberna starts that pool once and
 * stopObtenerFotosTaberna shuts it down. ObtenerDatosSeleccion is the one blocking path and
 * returns the parsed JSON directly.
 */
package org.renrero.gastepote;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the listener for every transport call it makes, so each transport answer lands
 * here first and is forwarded to the caller's listener held in the matching field.
 */
public class DataAccess implements ResponseHttpListener, ResponseDownloadHttpListener, ResponseDataSend, ResponseDataJSon {
	/**
	 * Shared by all instances: one pool serves every queued image. A new pool is created only
	 * after stopObtenerFotosTaberna has set this field to null.
	 */
	private static threadPoolFotosTabernas m_threadPoolFotosTabernas = new threadPoolFotosTabernas();
	/**
	 * True between a start and the next stop, which keeps runObtenerFotosTaberna from calling
	 * start on the same pool twice.
	 */
	private static boolean m_bajandoFotosTaberna = false;
	/**
	 * Null means no province filter, so getUrlData and getUrlDataNearFromPosition leave the
	 * provincia parameter out. getUrlDownload writes this value into the path as it stands.
	 */
	private String m_strProvincia=null;
	/**
	 * Values of zero or below mean no municipality filter in getUrlData.
	 */
	private int    m_nMunicipio=-1;


	/**
	 * One slot per answer kind, and each Obtener call overwrites its slot. If two requests of the
	 * same kind are in flight, both answers go to the listener of the later call.
	 */
	public ResponseQueryListener m_dataListener=null;
	public ResponseStringListener m_stringListener=null;
	public ResponsePubliListener m_publiListener=null;
	public ResponseDataSend m_dataSendListener=null;
	public ResponseDataJSon m_dataJSonListener=null;
	public DownloaderFilesListener m_dataFileListener=null;

	/**
	 * Only the write half is taken in the shown code; holding it makes the flag test and the pool
	 * start or stop a single step.
	 */
	private final ReentrantReadWriteLock readWriteLock =
			new ReentrantReadWriteLock();
	private final Lock readThreadFotoActive = readWriteLock.readLock();
	private final Lock writeThreadFotoActive = readWriteLock.writeLock();




	/**
	 * Clears both filters before applying the new province, so a municipality from an earlier call
	 * never carries over. A null or empty argument leaves no province. Always returns true.
	 */
	public boolean InitializeDataAccess(String strProvincia){
		m_strProvincia  =   null;
		m_nMunicipio    =   -1;

		if (strProvincia!=null && strProvincia.length()>0){
			m_strProvincia=strProvincia;
		}
		return true;
	}



	/**
	 * Province and municipality are set together only when the province is non-empty. Otherwise
	 * the province is cleared and m_nMunicipio keeps whatever value it had. Always returns true.
	 */
	public boolean InitializeDataAccess(String strProvincia, int nMunicipio){
		m_strProvincia=null;

		if (strProvincia!=null && strProvincia.length()>0){
			m_strProvincia=strProvincia;
			m_nMunicipio    =   nMunicipio;
		}
		return true;
	}



	/**
	 * A null argument leaves the current province untouched, so this method cannot clear the
	 * filter; an empty string is stored as given.
	 */
	public void SetProvinciaForWork(String strProvincia){
		if (strProvincia!=null) {
			m_strProvincia = strProvincia;
		}
	}


	public void CloseData(){

	}

	/**
	 * The answer is routed by COUNTER_FILES to onCounterPintxosReceived of the listener stored
	 * here. getUrlPubliCounter never returns null, so this always sends and returns true.
	 */
	public boolean ObtenerCountersPubliAsync(String _typeCounter, ResponsePubliListener listener, String _provincia,int _id){
		boolean bValRet = false;
		m_publiListener = listener;
		String strUrlData = getUrlPubliCounter(_typeCounter, _provincia, _id);
		if (strUrlData != null) {
			HttpGet httpGet = new HttpGet(strUrlData);

			AsyncHttpClient.sendRequest(httpGet, this, Constants.REQUEST_TYPE.COUNTER_FILES);
			bValRet = true;
		}
		return bValRet;
	}

	/**
	 * Returns false only when no URL could be built. Otherwise the answer, or an error object,
	 * arrives later through onResponseQueryReceived.
	 */
	public boolean ObtenerDatosSeleccionAsync(ResponseQueryListener listener){
		boolean bValRet = false;
		m_dataListener = listener;
		String strUrlData = getUrlData ();
		if (strUrlData!=null){
			HttpGet httpGet = new HttpGet(strUrlData);

			AsyncHttpClient.sendRequest(httpGet, this, Constants.REQUEST_TYPE.QUERY_TABERNAS);
			bValRet = true;
		};
		return bValRet;
	}



	/**
	 * Ids of zero or below give no URL, so nothing is sent and false is returned.
	 */
	public boolean ObtenerDatosTabernaAsync (ResponseQueryListener listener, int idTaberna){
		boolean bValRet = false;
		m_dataListener = listener;
		String strUrlData = getUrlDataTaberna (idTaberna);
		if (strUrlData!=null) {
			HttpGet httpGet = new HttpGet(strUrlData);

			AsyncHttpClient.sendRequest(httpGet, this, Constants.REQUEST_TYPE.QUERY_TABERNAS);
			bValRet = true;
		};
		return bValRet;
	}


	public boolean ObtenerDatosNearFromPositionAsync (ResponseQueryListener listener,
													  String strLatitude, String strLongitude, String strDistance){
		boolean bValRet = false;
		m_dataListener = listener;
		String strUrlData = getUrlDataNearFromPosition (strLatitude, strLongitude, strDistance);
		if (strUrlData!=null) {
			HttpGet httpGet = new HttpGet(strUrlData);

			AsyncHttpClient.sendRequest(httpGet, this, Constants.REQUEST_TYPE.QUERY_TABERNAS);
			bValRet = true;
		};
		return bValRet;
	}




	/**
	 * An empty province code yields no URL and returns false. A municipality above zero narrows
	 * the query.
	 */
	public boolean ObtenerEventosAsync(ResponseQueryListener listener, String strCodeProvincia, int municipio){
		boolean bValRet = false;
		m_dataListener = listener;
		String strUrlData =  getUrlSeleccEventos(strCodeProvincia, municipio);
		if (strUrlData!=null) {
			HttpGet httpGet = new HttpGet(strUrlData);

			AsyncHttpClient.sendRequest(httpGet, this, Constants.REQUEST_TYPE.QUERY_TABERNAS);
			bValRet = true;
		};
		return bValRet;
	}

	/**
	 * Uses RESPONSE_STRING, so onResponseReceived skips JSON parsing and hands the body as text to
	 * onDataResponseReceived. On failure that listener gets an empty string.
	 */
	public boolean ObtenerEventosCodificados(ResponseStringListener listener, String strCodeProvincia, int municipio){
		boolean bValRet = false;
		String strUrlData =  getUrlSeleccEventosCodificados(strCodeProvincia, municipio);
		m_stringListener = listener;
		if (strUrlData!=null) {
			HttpGet httpGet = new HttpGet(strUrlData);

			AsyncHttpClient.sendRequest(httpGet, this, Constants.REQUEST_TYPE.RESPONSE_STRING);
			bValRet = true;
		};
		return bValRet;
	}
	/**
	 * An empty province code gives no URL and returns false. The answer is tagged QUERY_TABERNAS,
	 * so it reaches onResponseQueryReceived like the tavern queries.
	 */
	public boolean ObtenerOfertasGastePOTEAsync(ResponseQueryListener listener, String strCodeProvincia){
		boolean bValRet = false;
		m_dataListener = listener;
		String strUrlData =  getUrlSeleccOfertasGastePOTE(strCodeProvincia);
		if (strUrlData!=null) {
			HttpGet httpGet = new HttpGet(strUrlData);

			AsyncHttpClient.sendRequest(httpGet, this, Constants.REQUEST_TYPE.QUERY_TABERNAS);
			bValRet = true;
		};
		return bValRet;
	}



	/**
	 * Fetches the province's offers file through the download client, and its content arrives in
	 * onDownloadFileReceived. Any exception while building the URL or sending is caught and leaves
	 * the result false.
	 */
	public Boolean ObtenerOfertasLocalesAsync (DownloaderFilesListener _listener,String _provincia){
		Boolean bValRet=false;
		m_dataFileListener=_listener;

		String strUrlXml = getUrlSeleccOfertasLocales(_provincia);
		if(strUrlXml!=null){

			try {
				URL urlDownloader = new URL(strUrlXml);
				AsyncDownloadHttpClient.sendDownloadRequestFile(urlDownloader, this, null, Constants.REQUEST_TYPE.OFERTAS_LOCALES, Constants.DOWNLOADERS.DOWNLOAD_FILE);
				bValRet = true;

			} catch (Exception e) {

			}
		};

		return bValRet;
	}

	/**
	 * The municipality list is also tagged QUERY_TABERNAS, so it shares m_dataListener with the
	 * tavern and event queries.
	 */
	public boolean ObtenerMunicipiosSeleccionAsync(ResponseQueryListener listener, String strCodeProvincia){
		boolean bValRet = false;
		m_dataListener = listener;
		String strUrlData =  getUrlSeleccMunicipios(strCodeProvincia);
		if (strUrlData!=null){
			HttpGet httpGet = new HttpGet(strUrlData);

			AsyncHttpClient.sendRequest(httpGet, this, Constants.REQUEST_TYPE.QUERY_TABERNAS);
			bValRet = true;
		};
		return bValRet;
	}



	/**
	 * The body is wrapped as given in a StringEntity and posted. Only the result code comes back,
	 * through onResponsePostReceived. If the text cannot be encoded, nothing is sent and false is
	 * returned.
	 */
	public boolean EnviarDatosAsync(ResponseDataSend listener, String dataToSend, String url){
		boolean bValRet = false;
		m_dataSendListener = listener;

		StringEntity content;
		try {
			content = new StringEntity(dataToSend);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(content);

			AsyncHttpClient.sendDataPost(httpPost, this);

			bValRet = true;
		} catch (UnsupportedEncodingException e) {
		};

		return bValRet;
	}


	/**
	 * Starts the shared pool on the first call after a stop and marks it running; later calls
	 * while it runs do nothing. The pool serves GlobalVars.imagesPending, which is why every image
	 * method queues its item before calling this. Always returns true.
	 */
	public boolean runObtenerFotosTaberna(){

		boolean bReturnValue = true;
		writeThreadFotoActive.lock();
		try {
			if (!m_bajandoFotosTaberna){
				// After a stop this field is null, so a fresh pool is built here rather than the
				// old one being started again.
				if (m_threadPoolFotosTabernas == null){
					m_threadPoolFotosTabernas = new threadPoolFotosTabernas();
				};

				if (m_threadPoolFotosTabernas != null){
					m_threadPoolFotosTabernas.start();
				}
				m_bajandoFotosTaberna = true;
			}
		} finally {
			writeThreadFotoActive.unlock();
		}
		return bReturnValue;
	}



	/**
	 * Finalizes and drops the pool, so the next runObtenerFotosTaberna builds a new one. Calling
	 * this when nothing runs does nothing.
	 */
	public void stopObtenerFotosTaberna(){
		writeThreadFotoActive.lock();
		try {
			if (m_bajandoFotosTaberna) {
				if (m_threadPoolFotosTabernas!=null) {
					m_threadPoolFotosTabernas.Finalize();
					m_threadPoolFotosTabernas = null;
				};
				m_bajandoFotosTaberna = false;
			}
		} finally {
			writeThreadFotoActive.unlock();
		}
	}



	/**
	 * Queues the view photo of a tavern in the current province and makes sure the pool is
	 * running. The URL is built from m_strProvincia, so the province must be set first. The item
	 * carries this instance as its data-access listener, so the finished bitmap comes back through
	 * onDownloadBitmapReceived.
	 */
	public boolean ObtenerFotoTabernaAsync(DownloaderImagesListener listener, int id, Context context) {
		String strUrl = getUrlDownload (id);

		// The queue is shared with the pool, so items are added under its monitor.
		synchronized (GlobalVars.imagesPending){
			ImagesToDownload imgToDownLoad = new ImagesToDownload();
			imgToDownLoad.setId(id);
			imgToDownLoad.setListener(listener);
			imgToDownLoad.setUrl(strUrl);
			imgToDownLoad.setListenerDataAccess(this);
			// When ReviewCriteria holds an image database, the item is given it for caching. Only
			// this method and ObtenerFotoTabernaAnyProvinciaAsync attach it.
			if (ReviewCriteria.m_dbImgs!=null){
				imgToDownLoad.SetCacheableDbImages(ReviewCriteria.m_dbImgs);
			}
			GlobalVars.imagesPending.add(imgToDownLoad);
		}

		runObtenerFotosTaberna();

		return true;
	}

	/**
	 * Same as ObtenerFotoTabernaAsync, except the province comes from the argument instead of
	 * m_strProvincia.
	 */
	public boolean ObtenerFotoTabernaAnyProvinciaAsync(DownloaderImagesListener listener, int id, String provincia) {
		String strUrl = getUrlDownloadFotoAnyProvincia (id, provincia);

		synchronized (GlobalVars.imagesPending){
			ImagesToDownload imgToDownLoad = new ImagesToDownload();
			imgToDownLoad.setId(id);
			imgToDownLoad.setListener(listener);
			imgToDownLoad.setUrl(strUrl);
			imgToDownLoad.setListenerDataAccess(this);
			if (ReviewCriteria.m_dbImgs!=null){
				imgToDownLoad.SetCacheableDbImages(ReviewCriteria.m_dbImgs);
			}
			GlobalVars.imagesPending.add(imgToDownLoad);
		}

		runObtenerFotosTaberna();

		return true;
	}


	/**
	 * Queues a cover image for the given province; no image database is attached to this item.
	 */
	public boolean ObtenerFotoPortadaAsync(DownloaderImagesListener listener, int id,
												  Context context, String strProvincia) {
		String strUrl = getUrlDownloadPortada (id,strProvincia);

		synchronized (GlobalVars.imagesPending){
			ImagesToDownload imgToDownLoad = new ImagesToDownload();
			imgToDownLoad.setId(id);
			imgToDownLoad.setListener(listener);
			imgToDownLoad.setUrl(strUrl);
			imgToDownLoad.setListenerDataAccess(this);

			GlobalVars.imagesPending.add(imgToDownLoad);
		}

		runObtenerFotosTaberna();

		return true;
	}



	public boolean ObtenerFotoPintxoAsync(DownloaderImagesListener listener, int idTaberna, int idImg, String strProvincia) {
		String strUrl = getUrlDownloadPintxo (idTaberna, idImg, strProvincia);

		synchronized (GlobalVars.imagesPending) {
			ImagesToDownload imgToDownLoad = new ImagesToDownload();
			// Packs both ids into one key for the listener: tavern 12 with image 3 gives 12 * 100
			// + 3 = 1203. Keys stay distinct only while idImg is between 0 and 99.
			imgToDownLoad.setId(idTaberna * 100 + idImg);
			imgToDownLoad.setListener(listener);
			imgToDownLoad.setUrl(strUrl);
			imgToDownLoad.setListenerDataAccess(this);

			GlobalVars.imagesPending.add(imgToDownLoad);
		}

		runObtenerFotosTaberna();

		return true;
	}


	public boolean ObtenerFotoOfertaAsync(DownloaderImagesListener listener, int idTaberna, int idImg, String strProvincia) {
		String strUrl = getUrlDownloadOferta(idTaberna, idImg, strProvincia);

		synchronized (GlobalVars.imagesPending) {
			ImagesToDownload imgToDownLoad = new ImagesToDownload();
			// The packing is reversed from pintxos: image 2 of tavern 45 gives 2 * 10000 + 45 =
			// 20045. Keys stay distinct while idTaberna stays below 10000.
			imgToDownLoad.setId(idImg * 10000 + idTaberna);
			imgToDownLoad.setListener(listener);
			imgToDownLoad.setUrl(strUrl);
			imgToDownLoad.setListenerDataAccess(this);

			GlobalVars.imagesPending.add(imgToDownLoad);
		}

		runObtenerFotosTaberna();

		return true;
	}


	/**
	 * Picks the path by type: advertising images come from the province's publicity folder and
	 * header images from the logos folder. Any other type builds no URL and queues nothing, yet
	 * the method still returns true.
	 */
	public boolean ObtenerImgPublicidadAsync(DownloaderImagesListener listener, String provincia,
											 Context context, String strFileImgPublicidad, int _idType) {
		String strUrl=null;
		if (_idType==Constants.PUBLICIDAD.ID_PUBLICIDAD) {
			strUrl = getUrlDownloadImgPubli(provincia, strFileImgPublicidad);
		}else if (_idType==Constants.IMGS_DOWNLOAD.ID_HEADER_GPOTE){
			strUrl = getUrlDownloadImgAndLogos(provincia, strFileImgPublicidad);
		};

		if (strUrl!=null) {
			synchronized (GlobalVars.imagesPending) {
				ImagesToDownload imgToDownLoad = new ImagesToDownload();
				// The type constant itself serves as the item id, so the listener tells the two
				// kinds apart by that id.
				imgToDownLoad.setId(_idType);
				imgToDownLoad.setListener(listener);
				imgToDownLoad.setUrl(strUrl);
				imgToDownLoad.SetFileImgPubli(strFileImgPublicidad);
				imgToDownLoad.setListenerDataAccess(this);

				GlobalVars.imagesPending.add(imgToDownLoad);
			}

			runObtenerFotosTaberna();
		}

		return true;
	}


	/**
	 * The answer comes through onResponseJSonReceived, which forwards it and then clears the
	 * listener, so each call must register its own.
	 */
	public boolean ObtenerValoracionesTaberna(ResponseDataJSon _listener, int _tabernaId) {
		boolean bValRet = false;
		m_dataJSonListener = _listener;
		String strUrlData = getUrlDataForJSon(Constants.JSON_TYPE.JSON_DATA_VALORACIONES, _tabernaId);
		if (strUrlData!=null){
			HttpGet httpGet = new HttpGet(strUrlData);

			AsyncHttpClient.sendForJSonDATA(httpGet, this, Constants.JSON_TYPE.JSON_DATA_VALORACIONES);
			bValRet = true;
		};
		return bValRet;
	}



	/**
	 * Uses the same download path as ObtenerOfertasLocalesAsync, fetching the province's pintxos
	 * file and tagging it PINTXOS_FROM_TABERNAS.
	 */
	public Boolean ObtenerPintxos (DownloaderFilesListener _listener,String _provincia){
		Boolean bValRet=false;
		m_dataFileListener=_listener;

		String strUrlXml = getUrlDownloadPintxos(_provincia);
		if(strUrlXml!=null){

			try {
				URL urlDownloader = new URL(strUrlXml);
				AsyncDownloadHttpClient.sendDownloadRequestFile(urlDownloader, this, null, Constants.REQUEST_TYPE.PINTXOS_FROM_TABERNAS, Constants.DOWNLOADERS.DOWNLOAD_FILE);
				bValRet = true;

			} catch (Exception e) {

			}
		};

		return bValRet;
	}


	/**
	 * Stops the pool; the next image request starts a new one through runObtenerFotosTaberna.
	 */
	public void FinalFotoTabernaAsync(){
		stopObtenerFotosTaberna();
	}


	/**
	 * One-shot delivery: the slot is cleared after forwarding, so a stale listener is never called
	 * by a later answer.
	 */
	@Override
	public void onResponseJSonReceived(int _result, JSONObject _jsonData) {
		m_dataJSonListener.onResponseJSonReceived(_result, _jsonData);
		m_dataJSonListener = null;
	}

	/**
	 * Reads the whole body as UTF-8, converts it to JSON unless the request asked for text, and
	 * routes the result by request type. Every failure becomes a fixed error object whose err_code
	 * runs from -1 to -4 according to the exception class, and that object goes to the same
	 * listener. Text requests get an empty string instead.
	 */
	@Override
	public void onResponseReceived(HttpResponse response, int typeRequest) {
		StringBuilder stringBuilder = new StringBuilder();

		JSONObject jsonObject;
		try {
			Reader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			char[] buf = new char[1000];
			int l = 0;

			// l starts at 0, so the first pass appends nothing. Each later pass appends the chars
			// just read, and the loop ends when read returns -1 at end of stream.
			while (l >= 0){
				stringBuilder.append(buf, 0, l);
				// A failed read ends the answer as an error, below.
				l = in.read(buf);
			};
			in.close();

			// Request type 5 is handed over as raw text; the others are parsed as JSON
			if (typeRequest!=Constants.REQUEST_TYPE.RESPONSE_STRING) {
				// Utils.JSonResponseFromXML is tried first; when it returns null, the body itself
				// is parsed as JSON.
				String jsonFromXml = Utils.JSonResponseFromXML(stringBuilder.toString());

				if (jsonFromXml != null) {
					jsonObject = new JSONObject(jsonFromXml);
				} else {
					jsonObject = new JSONObject(stringBuilder.toString());
				}

				// Types other than QUERY_TABERNAS and COUNTER_FILES are parsed but delivered to no
				// listener.
				if (typeRequest==Constants.REQUEST_TYPE.QUERY_TABERNAS){
					m_dataListener.onResponseQueryReceived(jsonObject);
				} else if (typeRequest==Constants.REQUEST_TYPE.COUNTER_FILES){
					m_publiListener.onCounterPintxosReceived(jsonObject);
				}
			} else {
				m_stringListener.onDataResponseReceived(stringBuilder.toString());
			}
		} catch (ClientProtocolException e) {
			String strJSonError = "{\"err_code\":\"-1\",\"err_description\":\"Communication Error Downloading Data\"}";
			JSONObject jsonerrorObject = GetErrorJSon(strJSonError);
			if (jsonerrorObject!=null){
				if (typeRequest==Constants.REQUEST_TYPE.QUERY_TABERNAS){
					m_dataListener.onResponseQueryReceived(jsonerrorObject);
				}else if (typeRequest==Constants.REQUEST_TYPE.COUNTER_FILES){
					m_publiListener.onCounterPintxosReceived(jsonerrorObject);
				}else if (typeRequest==Constants.REQUEST_TYPE.RESPONSE_STRING){
					m_stringListener.onDataResponseReceived("");
				}
			};
		} catch (IOException e) {
			String strJSonError = "{\"err_code\":\"-2\",\"err_description\":\"Internal Error Downloading Data\"}";
			JSONObject jsonerrorObject = GetErrorJSon(strJSonError);
			if (jsonerrorObject!=null){
				if (typeRequest==Constants.REQUEST_TYPE.QUERY_TABERNAS){
					m_dataListener.onResponseQueryReceived(jsonerrorObject);
				}else if (typeRequest==Constants.REQUEST_TYPE.COUNTER_FILES){
					m_publiListener.onCounterPintxosReceived(jsonerrorObject);
				}else if (typeRequest==Constants.REQUEST_TYPE.RESPONSE_STRING){
					m_stringListener.onDataResponseReceived("");
				}
			};

		} catch (JSONException e) {
			String strJSonError = "{\"err_code\":\"-3\",\"err_description\":\"Server Internal Error\"}";
			JSONObject jsonerrorObject = GetErrorJSon(strJSonError);
			if (jsonerrorObject!=null){
				if (typeRequest==Constants.REQUEST_TYPE.QUERY_TABERNAS){
					m_dataListener.onResponseQueryReceived(jsonerrorObject);
				}else if (typeRequest==Constants.REQUEST_TYPE.COUNTER_FILES){
					m_publiListener.onCounterPintxosReceived(jsonerrorObject);
				}else if (typeRequest==Constants.REQUEST_TYPE.RESPONSE_STRING){
					m_stringListener.onDataResponseReceived("");
				}
			};

		} catch (Exception e){
			// Catches anything else, including a runtime exception thrown from a listener callback
			// above. In that case the same listener is called again, this time with the error
			// object.
			String strJSonError = "{\"err_code\":\"-4\",\"err_description\":\"Internal Error Downloading Data\"}";
			JSONObject jsonerrorObject = GetErrorJSon(strJSonError);
			if (jsonerrorObject!=null){
				if (typeRequest==Constants.REQUEST_TYPE.QUERY_TABERNAS){
					m_dataListener.onResponseQueryReceived(jsonerrorObject);
				}else if (typeRequest==Constants.REQUEST_TYPE.COUNTER_FILES){
					m_publiListener.onCounterPintxosReceived(jsonerrorObject);
				}else if (typeRequest==Constants.REQUEST_TYPE.RESPONSE_STRING){
					m_stringListener.onDataResponseReceived("");
				}
			};
		}
	}


	/**
	 * Returns null if the text is not valid JSON, and the callers then skip notifying the
	 * listener.
	 */
	private JSONObject GetErrorJSon (String strJSon){
		JSONObject jsonerrorObject = null;
		try {
			jsonerrorObject = new JSONObject(strJSon);
		} catch (JSONException e1) {
			jsonerrorObject = null;
		}
		return jsonerrorObject;
	}

	/**
	 * Forwards the post result code unchanged to the listener set by EnviarDatosAsync.
	 */
	@Override
	public void onResponsePostReceived(int _result) {
		m_dataSendListener.onResponsePostReceived(_result);
	};


	@Override
	public void onDownloadFileReceived(boolean downloaded, int id, String strContentFile) {
		m_dataFileListener.onResponseDownloadedFile(downloaded, id, strContentFile);
	};


	/**
	 * Bitmaps go to the listener stored in the queued item rather than in a field, so concurrent
	 * image requests each reach their own caller.
	 */
	@Override
	public void onDownloadBitmapReceived(boolean downloaded, int id, Bitmap bmpDownloaded, ImagesToDownload imageDownloaded) {
		imageDownloaded.getListener().onResponseDownloadedBitmap(downloaded, id, bmpDownloaded);
	};


	/**
	 * Blocking version of ObtenerDatosSeleccionAsync. It executes the GET on the calling thread
	 * with a new DefaultHttpClient, reads the body char by char and parses it the same way as
	 * onResponseReceived. Known failures return an error object with err_code -1 to -3, and other
	 * runtime exceptions propagate to the caller.
	 */
	public JSONObject ObtenerDatosSeleccion(){
		JSONObject jsonObject = null;

		String strUrlData = getUrlData ();

		HttpGet httpGet = new HttpGet(strUrlData);

		HttpClient client = new DefaultHttpClient();
		StringBuilder stringBuilder = new StringBuilder();

		HttpResponse response;
		try {
			response = client.execute(httpGet);

			HttpEntity entity = response.getEntity();
			InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");

			int b;
			while ((b = stream.read()) != -1){
				stringBuilder.append((char) b);
			}
			stream.close();
			client.getConnectionManager().shutdown();

			String jsonFromXml = Utils.JSonResponseFromXML(stringBuilder.toString());

			if (jsonFromXml!=null) {
				jsonObject = new JSONObject(jsonFromXml);
			} else {
				jsonObject = new JSONObject(stringBuilder.toString());
			}
		} catch (ClientProtocolException e) {
			jsonObject = GetErrorJSon("{\"err_code\":\"-1\",\"err_description\":\"Communication Error Downloading Data\"}");
		} catch (IOException e) {
			jsonObject = GetErrorJSon("{\"err_code\":\"-2\",\"err_description\":\"Internal Error Downloading Data\"}");
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = GetErrorJSon("{\"err_code\":\"-3\",\"err_description\":\"Server Internal Error\"}");
		};

		return jsonObject;
	}


	/**
	 * Adds each filter with "?" before the first and "&" before the next. With a province and
	 * municipality 5 the query is ?provincia=<code>&municipio=5. With only municipality 5 it is
	 * ?municipio=5, and with neither the bare script address is returned.
	 */
	private String getUrlData(){
		String strUrl="http://www.tabernas-data.example/scripts/generic/QueryTabernas.aspx";
		String strNextSeparator="?";

		if (m_strProvincia !=null){
			strUrl = strUrl+strNextSeparator+"provincia="+m_strProvincia;
			strNextSeparator="&";
		};

		if (m_nMunicipio>0){
			strUrl=strUrl+strNextSeparator+"municipio="+String.valueOf(m_nMunicipio).trim();
		};

		return strUrl;
	}

	private String getUrlDataTaberna (int idTaberna){
		String strUrl = null;
		if (idTaberna>0){
			strUrl = "http://www.tabernas-data.example/scripts/generic/QueryTabernaFromId.aspx?id="+String.valueOf(idTaberna).trim();
		};

		return strUrl;
	}


	/**
	 * Coordinates and distance are appended as given, without encoding. The provincia filter, when
	 * set, comes first and takes the "?".
	 */
	private String getUrlDataNearFromPosition (String strLatitude, String strLongitude, String strDistance){
		String strUrl="http://www.tabernas-data.example/scripts/generic/QueryTabernas.aspx";
		String strNextSeparator="?";


		if (m_strProvincia !=null){
			strUrl = strUrl+strNextSeparator+"provincia="+m_strProvincia;
			strNextSeparator="&";
		};
		strUrl = strUrl+strNextSeparator+"latitud="+strLatitude;
		strUrl = strUrl+"&longitud="+strLongitude;
		strUrl = strUrl+"&distancia="+strDistance;

		return strUrl;
	}



	private String getUrlSeleccEventos(String strCodeProvincia, int municipio){
		String strUrl=null;

		// Only the empty string is rejected here; the caller then gets null and returns false.
		if (!"".equals(strCodeProvincia)){
			strUrl="http://www.tabernas-data.example/scripts/generic/QueryEventosProvincia.aspx?provincia="+strCodeProvincia;
			if (municipio>0){
				strUrl = strUrl+"&municipio="+String.valueOf(municipio);
			}
		};

		return strUrl;
	}


	private String getUrlSeleccEventosCodificados(String strCodeProvincia, int municipio){
		String strUrl=null;

		if (!"".equals(strCodeProvincia)){
			strUrl="http://www.tabernas-data.example/scripts/generic/QueryEventosProvinciaCodered.aspx?provincia="+strCodeProvincia;
			if (municipio>0){
				strUrl = strUrl+"&municipio="+String.valueOf(municipio);
			}
		};

		return strUrl;
	}


	private String getUrlSeleccOfertasGastePOTE(String strCodeProvincia){
		String strUrl=null;

		if (!"".equals(strCodeProvincia)){
			strUrl="http://www.tabernas-data.example/scripts/generic/queryofertasgastepote.aspx?provincia="+strCodeProvincia;
		};

		return strUrl;
	}


	/**
	 * Never returns null, so the caller's null check always passes. The province is put into the
	 * path as given.
	 */
	private String getUrlSeleccOfertasLocales(String _provincia){
		String strUrl="http://www.tabernas-data.example/Downloads/Ofertas/"+_provincia+"/ofertas_gpote.xml";
		return strUrl;
	}




	private String getUrlSeleccMunicipios(String strCodeProvincia){
		String strUrl=null;

		if (!"".equals(strCodeProvincia)){
			strUrl="http://www.tabernas-data.example/scripts/generic/QueryMunicipios.aspx?provincia="+strCodeProvincia;
		};

		return strUrl;
	}

	/**
	 * Only JSON_DATA_VALORACIONES has an address; any other type gives an empty string rather than
	 * null.
	 */
	private String getUrlDataForJSon(int _codeJSonType, int _tabernaId){
		String urlReturn="";
		if (_codeJSonType == Constants.JSON_TYPE.JSON_DATA_VALORACIONES){
			urlReturn = "http://www.tabernas-data.example/scripts/generic/ValoracionesTaberna.aspx?local="+Integer.toString(_tabernaId).trim();
		}

		return urlReturn;
	}


	/**
	 * Left-pads the id with zeros to four digits: id 7 becomes Vista0007.jpg and id 123 becomes
	 * Vista0123.jpg, while ids of four or more digits are used as they are. The province comes
	 * from m_strProvincia.
	 */
	private String getUrlDownload (int idTaberna){
		String strUrl="http://www.tabernas-data.example/Downloads/"+m_strProvincia +"/Vistas/Vista";

		String strIdTaberna = Integer.toString(idTaberna);

		if (strIdTaberna.length()<4){
			int padCount = 4 - strIdTaberna.length();

			for (int i=0; i<padCount; i++){
				strUrl = strUrl + "0";
			}
		};

		strUrl = strUrl + strIdTaberna +".jpg";

		return strUrl;
	}





	/**
	 * Same four-digit padding as getUrlDownload, with the province taken from the argument.
	 */
	private String getUrlDownloadFotoAnyProvincia (int idTaberna, String provincia){
		String strUrl="http://www.tabernas-data.example/Downloads/"+provincia +"/Vistas/Vista";

		String strIdTaberna = Integer.toString(idTaberna);

		if (strIdTaberna.length()<4){
			int padCount = 4 - strIdTaberna.length();

			for (int i=0; i<padCount; i++){
				strUrl = strUrl + "0";
			}
		};

		strUrl = strUrl + strIdTaberna +".jpg";

		return strUrl;
	}

	/**
	 * Same padding under the Portada folder with the Ptda prefix, so id 42 gives Ptda0042.jpg.
	 */
	private String getUrlDownloadPortada (int idTaberna, String strProvincia){
		String strUrl="http://www.tabernas-data.example/Downloads/"+strProvincia +"/Portada/Ptda";

		String strIdTaberna = Integer.toString(idTaberna);

		if (strIdTaberna.length()<4){
			int padCount = 4 - strIdTaberna.length();

			for (int i=0; i<padCount; i++){
				strUrl = strUrl + "0";
			}
		};

		strUrl = strUrl + strIdTaberna +".jpg";

		return strUrl;
	}



	/**
	 * The tavern id is passed to Utils.rightJustify with width 4 and the image id with width 2,
	 * both with '0' as the fill character, and the results are joined after the P prefix.
	 */
	private String getUrlDownloadPintxo(int idTaberna, int idImg, String strProvincia){
		String strUrl="http://www.tabernas-data.example/Downloads/Pintxos/"+strProvincia +"/graphics/P";
		strUrl = strUrl + Utils.rightJustify(String.valueOf(idTaberna).trim(), 4, '0');
		strUrl = strUrl + Utils.rightJustify(String.valueOf(idImg).trim(), 2, '0');
		strUrl = strUrl + ".jpg";

		return strUrl;
	}


	/**
	 * Same as getUrlDownloadPintxo with the order swapped: the image id comes first with width 2,
	 * then the tavern id with width 4, after the OF prefix.
	 */
	private String getUrlDownloadOferta(int idTaberna, int idImg, String strProvincia){
		String strUrl="http://www.tabernas-data.example/Downloads/Ofertas/"+strProvincia +"/graphics/OF";
		strUrl = strUrl + Utils.rightJustify(String.valueOf(idImg).trim(), 2, '0');
		strUrl = strUrl + Utils.rightJustify(String.valueOf(idTaberna).trim(), 4, '0');
		strUrl = strUrl + ".jpg";

		return strUrl;
	}

	public String getUrlDownloadImgPubli(String _provincia, String _fileImgPubli){
		String strUrl="http://www.tabernas-data.example/Downloads/Publi/"+_provincia +"/"+_fileImgPubli;
		return strUrl;
	}

	private String getUrlDownloadImgAndLogos(String _provincia, String _fileImgPubli){
		String strUrl="http://www.tabernas-data.example/Downloads/Logos/"+_fileImgPubli;
		return strUrl;
	}

	private String getUrlDownloadPintxos (String _provincia){
		String strUrl="http://www.tabernas-data.example/Downloads/Pintxos/"+_provincia+"/pintxos_ppote.xml";
		return strUrl;
	}

	/**
	 * Parameters are joined without encoding, and the id is always included, even when zero or
	 * negative.
	 */
	private String getUrlPubliCounter (String _typeCounter, String _provincia, int _id){
		String strUrl="http://www.tabernas-data.example/scripts/generic/";

		strUrl = strUrl+"QueryFilesNumber.aspx?id="+_id+"&provincia="+_provincia+"&type="+_typeCounter;

		return strUrl;
	}

	/**
	 * Maps Spanish weekday names, matched exactly and case-sensitively, to the codes "1" for Lunes
	 * through "7" for Domingo. Any other text gives null, and a null argument throws
	 * NullPointerException.
	 */
	private String getCodeDia(String strDia){
		String strRetVal=null;

		if (strDia.equals("Lunes")){
			strRetVal="1";
		} else if (strDia.equals("Martes")) {
			strRetVal="2";
		} else if (strDia.equals("Miercoles")) {
			strRetVal="3";
		} else if (strDia.equals("Jueves")) {
			strRetVal="4";
		} else if (strDia.equals("Viernes")) {
			strRetVal="5";
		} else if (strDia.equals("Sabado")) {
			strRetVal="6";
		} else if (strDia.equals("Domingo")) {
			strRetVal="7";
		};

		return strRetVal;
	}
}
