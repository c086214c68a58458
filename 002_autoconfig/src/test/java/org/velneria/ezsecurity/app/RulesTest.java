/*
 * Unit tests, without a Spring context, of rules the security pieces keep: the order in which
 * ClientHolder picks a client for a request, how DefaultSecurityLogic stops a request when a
 * sign-in hook returns false, what the form authentication filter throws when no client is
 * current, and which exceptions the filter exception handler turns into a JSON answer. Mocked
 * AuthClient instances report fixed support flags, and the state bound to the thread is cleared
 * after each test.
 */
package org.velneria.ezsecurity.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.skyscreamer.jsonassert.JSONAssert;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.velneria.ErrorCodeException;
import org.velneria.ezsecurity.shiro.content.EzSecurityContent;
import org.velneria.ezsecurity.shiro.security.client.AuthClient;
import org.velneria.ezsecurity.shiro.security.client.ClientHolder;
import org.velneria.ezsecurity.shiro.security.filter.CustomFormAuthenticationFilter;
import org.velneria.ezsecurity.shiro.security.profile.SubjectProfile;
import org.velneria.ezsecurity.shiro.security.rootfilter.exception.handler.impl.DefaultShiroFilterExceptionHandler;
import org.velneria.ezsecurity.shiro.security.rootfilter.secutirylogic.impl.DefaultSecurityLogic;

class RulesTest {
    final MockHttpServletRequest request = new MockHttpServletRequest();

    @AfterEach
    void clean() {
        EzSecurityContent.clean();
        ThreadContext.unbindSubject();
    }

    static AuthClient client(boolean byName, boolean byToken) {
        AuthClient c = mock(AuthClient.class);
        when(c.isSupportByName(any())).thenReturn(byName);
        when(c.isSupportByToken(any())).thenReturn(byToken);
        return c;
    }

    AuthClient find(AuthClient defaultClient, AuthClient... listed) {
        // Each lookup starts from empty thread state, so earlier finds in the same test do not
        // affect the result.
        EzSecurityContent.clean();
        return new ClientHolder(defaultClient, Arrays.asList(listed)).find(request);
    }

    @Test
    void clientHolderFindOrder() {
        AuthClient none = client(false, false), named = client(true, false);
        AuthClient token1 = client(false, true), token2 = client(false, true);
        // The cases pin the order: a client that supports the request by name wins over token
        // clients even when listed last; among token clients the default is tried first, then the
        // listed ones in order (third case); when nothing supports the request the default is
        // still returned.
        assertSame(named, find(token1, token2, named));
        assertSame(token1, find(token1, token2));
        assertSame(token1, find(none, none, token1, token2));
        assertSame(none, find(none, client(false, false)));
    }

    @Test
    void signInHookReturningFalseEndsTheRequest() throws Exception {
        Subject subject = mock(Subject.class);
        ThreadContext.bind(subject);
        // Runs once with signInBefore refusing and once with it allowing; in both runs signInAfter
        // refuses, so the chain must never be called.
        for (boolean before : new boolean[]{false, true}) {
            AuthClient c = client(false, true);
            when(c.getSubjectProfile(any())).thenReturn(new SubjectProfile());
            when(c.signInBefore(any(), any(), any())).thenReturn(before);
            when(c.signInAfter(any(), any(), any())).thenReturn(false);
            DefaultSecurityLogic logic = new DefaultSecurityLogic();
            logic.setClientHolder(new ClientHolder(c));
            FilterChain chain = mock(FilterChain.class);
            logic.perform(request, new MockHttpServletResponse(), chain);
            verify(chain, never()).doFilter(any(), any());
        }
        // Only the run where signInBefore returned true gets as far as login, so across both runs
        // the subject logs in exactly once.
        verify(subject, times(1)).login(any());
    }

    @Test
    void authcWithoutCurrentClientAnswersUnauthenticated() {
        // With no client stored for the current thread, onPreHandle throws instead of redirecting
        // or writing an answer, and the code comes from the configured error constants.
        ErrorCodeException e = assertThrows(ErrorCodeException.class, () -> new CustomFormAuthenticationFilter()
                .onPreHandle(request, new MockHttpServletResponse(), null));
        assertEquals(EzSecurityContent.getErrorConstantHolder().getUnAuthenticated(), e.getCode());
    }

    @Test
    void exceptionHandlerAnswersNestedErrorCodeAndRethrowsOthers() throws Exception {
        DefaultShiroFilterExceptionHandler handler = new DefaultShiroFilterExceptionHandler();
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The ErrorCodeException sits two causes deep; the handler still finds it and writes its
        // code and message as JSON.
        handler.handle(request, response,
                new ServletException(new RuntimeException(new ErrorCodeException(1403, "no"))));
        JSONAssert.assertEquals("{code:1403,msg:no}", response.getContentAsString(), false);
        // Without an ErrorCodeException in the cause chain, the very same exception object is
        // rethrown, whether it is a checked ServletException or an unchecked one.
        Exception servlet = new ServletException(new IllegalStateException());
        assertSame(servlet, assertThrows(ServletException.class, () -> handler.handle(request, response, servlet)));
        Exception runtime = new IllegalStateException();
        assertSame(runtime, assertThrows(IllegalStateException.class, () -> handler.handle(request, response, runtime)));
    }
}
