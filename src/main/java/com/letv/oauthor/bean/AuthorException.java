/*
 * Checked exception that can carry a message, a cause and an integer status code.
 */
package com.letv.oauthor.bean;

public class AuthorException extends Exception{
	private static final long serialVersionUID = 475022994858770424L;
	/**
	 * Stays -1 unless a constructor that takes statusCode, or setStatusCode, supplies one, so -1
	 * means no code was given.
	 */
	private int statusCode = -1;

    public AuthorException() {
        super();
    }

    public AuthorException(final int statusCode) {
        super();
        this.statusCode = statusCode;
    }
    
    public AuthorException(final Exception cause) {
        super(cause);
    }

    public AuthorException(final String msg) {
        super(msg);
    }
    public AuthorException(final String msg, final int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }
    public AuthorException(final String msg, final Exception cause) {
        super(msg, cause);
    }
    public AuthorException(final String msg, final Exception cause, final int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }
	public AuthorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AuthorException(Throwable throwable) {
		super(throwable);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

}
