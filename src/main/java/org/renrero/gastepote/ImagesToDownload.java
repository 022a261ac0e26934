/*
 * Carries one image request through the download path: its id and URL, the two listeners to
 * notify, the resulting Bitmap once it is set, an optional advertising file name and an optional
 * ImagesDB used as a cache. It has no behaviour beyond accessors. The cache counts as available
 * only after a database has been attached through SetCacheableDbImages.
 */
package org.renrero.gastepote;

import android.graphics.Bitmap;

public class ImagesToDownload 
{
   private int                             id;
   private String                          url;
   private String                          fileImagePublicidad = null;
   private ResponseDownloadHttpListener    listenerDataAccess = null;
   private DownloaderImagesListener        imgListener = null;
   private Bitmap                          bmpImage = null;
   private ImagesDB                        dbImages = null;
   //-------------------------------------------------------------------------
   public ImagesToDownload()
   {
      fileImagePublicidad = null;
      dbImages = null;
   
   }
   /**
    * Copies field references only, so the copy shares the same Bitmap, listeners and database
    * object as the source.
    */
   public ImagesToDownload(ImagesToDownload imgDownload)
   {
      //Copy Constructor...
      id = imgDownload.getId();
      url = imgDownload.getUrl();
      bmpImage = imgDownload.getImage();
      imgListener = imgDownload.getListener();
      listenerDataAccess = imgDownload.getListenerDataAccess();
      dbImages = imgDownload.dbImages;
      fileImagePublicidad = imgDownload.GetFileImgPubli();
   }
   //-------------------------------------------------------------------------
   void SetFileImgPubli(String _fileImagePublicidad)
   {
      fileImagePublicidad = _fileImagePublicidad;
   }
   String GetFileImgPubli()
   {
      return fileImagePublicidad;
   }
   //-------------------------------------------------------------------------
   void SetCacheableDbImages(ImagesDB _dbImages)
   {
      dbImages = _dbImages;
   }
   ImagesDB GetCacheableDbImages()
   {
      return dbImages;
   }
   /**
    * Reports only whether a database is attached; it does not check that this image is actually
    * stored there.
    */
   boolean IsPosibleImageInCache() //Sólo hay caché si tenemos base de datos de imágenes
   {
      if( (dbImages == null) )
         return false;
      return true;
   }
   //-------------------------------------------------------------------------
   void setId(int _id)
   {
      id = _id;
   }
   int getId()
   {
      return id;
   }
   void setUrl(String _url)
   {
      url = _url;
   }
   String getUrl()
   {
      return url;
   }
   void setListenerDataAccess(ResponseDownloadHttpListener _listenerDataAcces)
   {
      listenerDataAccess = _listenerDataAcces;
   }
   ResponseDownloadHttpListener getListenerDataAccess()
   {
      return listenerDataAccess;
   }
   void setListener(DownloaderImagesListener _imgListener)
   {
      imgListener = _imgListener;
   }
   DownloaderImagesListener getListener()
   {
      return imgListener;
   }   
   void setImage(Bitmap _bmpImage)
   {
      bmpImage = _bmpImage;
   }
   Bitmap getImage()
   {
      return bmpImage;
   }   
}
